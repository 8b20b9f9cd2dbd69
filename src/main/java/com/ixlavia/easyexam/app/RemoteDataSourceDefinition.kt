/*
 * Koin definition that creates a RemoteDataSource, the one type here built without pulling
 * anything from the scope.
 */
package com.ixlavia.easyexam.app

import com.ixlavia.easyexam.data.repository.datasource.RemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RemoteDataSourceDefinition :
    Function2<Scope, DefinitionParameters, RemoteDataSource> {
    /**
     * The constructor takes no arguments, so neither the scope nor the parameters are read.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): RemoteDataSource {
        return RemoteDataSource()
    }
}
