package com.ixlavia.easyexam.app

import com.ixlavia.easyexam.data.repository.InvigilateScanRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object InvigilateScanRepositoryDefinition :
    Function2<Scope, DefinitionParameters, InvigilateScanRepository> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): InvigilateScanRepository {
        // scope.get() infers the required type from the constructor; its definition must be in
        // loaded modules.
        return InvigilateScanRepository(scope.get())
    }
}
