/*
 * Supplies Koin with a factory for FaceAuthExplainRepository, taking the current scope and
 * parameters as the definition lambda would.
 */
package com.ixlavia.easyexam.app

import com.ixlavia.easyexam.data.repository.FaceAuthExplainRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FaceAuthExplainRepositoryDefinition :
    Function2<Scope, DefinitionParameters, FaceAuthExplainRepository> {
    /**
     * The one dependency comes from the scope, matched by the constructor's parameter type.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FaceAuthExplainRepository {
        return FaceAuthExplainRepository(scope.get())
    }
}
