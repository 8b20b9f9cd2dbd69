/*
 * Koin definition that constructs a FaceDiscernRepository from whatever the resolving scope
 * provides.
 */
package com.ixlavia.easyexam.app

import com.ixlavia.easyexam.data.repository.FaceDiscernRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FaceDiscernRepositoryDefinition :
    Function2<Scope, DefinitionParameters, FaceDiscernRepository> {
    /**
     * scope.get() infers the requested type from the constructor parameter, so that type must
     * already be declared in a loaded module.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FaceDiscernRepository {
        return FaceDiscernRepository(scope.get())
    }
}
