/*
 * Creates ForgetPwRepository instances for Koin, which invokes this object with the scope doing
 * the resolving.
 */
package com.ixlavia.easyexam.app

import com.ixlavia.easyexam.data.repository.ForgetPwRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ForgetPwRepositoryDefinition :
    Function2<Scope, DefinitionParameters, ForgetPwRepository> {
    /**
     * The constructor's only argument is looked up in that scope by type.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ForgetPwRepository {
        return ForgetPwRepository(scope.get())
    }
}
