/*
 * Koin definition that produces an InvigilateDetailRepository when that type is requested from the
 * container.
 */
package com.ixlavia.easyexam.app

import com.ixlavia.easyexam.data.repository.InvigilateDetailRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object InvigilateDetailRepositoryDefinition :
    Function2<Scope, DefinitionParameters, InvigilateDetailRepository> {
    /**
     * The repository's single dependency is resolved from the given scope, and resolution fails if
     * no matching definition exists.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): InvigilateDetailRepository {
        return InvigilateDetailRepository(scope.get())
    }
}
