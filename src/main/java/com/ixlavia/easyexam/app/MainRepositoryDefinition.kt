/*
 * Koin definition that creates a MainRepository from the scope resolving it.
 */
package com.ixlavia.easyexam.app

import com.ixlavia.easyexam.data.repository.MainRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MainRepositoryDefinition : Function2<Scope, DefinitionParameters, MainRepository> {
    /**
     * scope.get() resolves the constructor's single argument by type and throws if no definition
     * matches.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MainRepository {
        return MainRepository(scope.get())
    }
}
