/*
 * Factory that Koin calls to construct a ScanCodeRepository within the resolving scope.
 */
package com.ixlavia.easyexam.app

import com.ixlavia.easyexam.data.repository.ScanCodeRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ScanCodeRepositoryDefinition :
    Function2<Scope, DefinitionParameters, ScanCodeRepository> {
    /**
     * The single constructor dependency is resolved from the scope by its declared type.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ScanCodeRepository {
        return ScanCodeRepository(scope.get())
    }
}
