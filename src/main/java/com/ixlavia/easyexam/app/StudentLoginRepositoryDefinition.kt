/*
 * Koin definition that builds a StudentLoginRepository whenever the container is asked for that
 * type.
 */
package com.ixlavia.easyexam.app

import com.ixlavia.easyexam.data.repository.StudentLoginRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object StudentLoginRepositoryDefinition :
    Function2<Scope, DefinitionParameters, StudentLoginRepository> {
    /**
     * scope.get() infers its target from the constructor parameter and fails if that type has no
     * definition.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): StudentLoginRepository {
        return StudentLoginRepository(scope.get())
    }
}
