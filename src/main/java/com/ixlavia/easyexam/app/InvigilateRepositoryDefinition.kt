/*
 * Builds an InvigilateRepository on demand for Koin, resolving its dependency from the calling
 * scope.
 */
package com.ixlavia.easyexam.app

import com.ixlavia.easyexam.data.repository.InvigilateRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object InvigilateRepositoryDefinition :
    Function2<Scope, DefinitionParameters, InvigilateRepository> {
    /**
     * The argument type passed to get() is inferred from the constructor parameter.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): InvigilateRepository {
        return InvigilateRepository(scope.get())
    }
}
