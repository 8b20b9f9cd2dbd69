/*
 * Koin definition function that builds an ExamAuthCodeRepository each time the container resolves
 * that type.
 */
package com.ixlavia.easyexam.app

import com.ixlavia.easyexam.data.repository.ExamAuthCodeRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ExamAuthCodeRepositoryDefinition :
    Function2<Scope, DefinitionParameters, ExamAuthCodeRepository> {
    /**
     * scope.get() fills the single constructor argument by its declared type and throws if Koin
     * has nothing registered for it.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ExamAuthCodeRepository {
        return ExamAuthCodeRepository(scope.get())
    }
}
