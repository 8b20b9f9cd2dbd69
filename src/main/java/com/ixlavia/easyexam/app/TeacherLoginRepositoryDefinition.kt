/*
 * Supplies Koin with a TeacherLoginRepository, resolving its dependency from the calling scope.
 */
package com.ixlavia.easyexam.app

import com.ixlavia.easyexam.data.repository.TeacherLoginRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TeacherLoginRepositoryDefinition :
    Function2<Scope, DefinitionParameters, TeacherLoginRepository> {
    /**
     * The one constructor argument is looked up by type, so it must be declared in a loaded
     * module.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): TeacherLoginRepository {
        return TeacherLoginRepository(scope.get())
    }
}
