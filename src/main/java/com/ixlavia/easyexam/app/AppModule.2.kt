package com.ixlavia.easyexam.app

import org.koin.core.module.Module
import org.koin.dsl.module

public val viewModelModule: Module = module {
    viewModelModuleDefinition(this)
}

public val repositoryModule: Module = module {
    repositoryModuleDefinition(this)
}

/**
 * Koin modules to load together at startup; one module depends on definitions registered by the
 * other.
 */
public val appModule: List<org.koin.core.module.Module> = listOf(
    viewModelModule, repositoryModule
)
