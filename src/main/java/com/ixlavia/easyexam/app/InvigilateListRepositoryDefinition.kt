/*
 * Factory object that Koin calls to build an InvigilateListRepository inside the resolving scope.
 */
package com.ixlavia.easyexam.app

import com.ixlavia.easyexam.data.repository.InvigilateListRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object InvigilateListRepositoryDefinition :
    Function2<Scope, DefinitionParameters, InvigilateListRepository> {
    /**
     * scope.get() supplies the constructor argument by its declared type.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): InvigilateListRepository {
        return InvigilateListRepository(scope.get())
    }
}
