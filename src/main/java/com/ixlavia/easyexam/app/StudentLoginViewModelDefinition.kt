/*
 * Koin definition that builds StudentLoginViewModel, resolving its constructor argument by type
 * through get().
 */
package com.ixlavia.easyexam.app

import com.ixlavia.easyexam.vm.StudentLoginViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val studentLoginViewModelDefinition: Scope.(DefinitionParameters) -> StudentLoginViewModel = {
    StudentLoginViewModel(get())
}
