/*
 * Koin definition for InvigilateNotScanRepository, with the object acting as the
 * scope-and-parameters function Koin expects.
 */
package com.ixlavia.easyexam.app

import com.ixlavia.easyexam.data.repository.InvigilateNotScanRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object InvigilateNotScanRepositoryDefinition :
    Function2<Scope, DefinitionParameters, InvigilateNotScanRepository> {
    /**
     * The one constructor dependency is fetched from the current scope by type, so it must be
     * registered before this runs.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): InvigilateNotScanRepository {
        return InvigilateNotScanRepository(scope.get())
    }
}
