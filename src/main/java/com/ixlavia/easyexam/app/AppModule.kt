/*
 * Sets up the app's dependencies for Koin. repositoryModule creates one shared RemoteDataSource
 * and a repository for each feature, passing the data source into each one through get().
 * viewModelModule creates each screen's view model and resolves its repository in the same way.
 * appModule puts both modules in one list so they are loaded into the same container. Requests go
 * from view model to repository to RemoteDataSource.
 */
package com.ixlavia.easyexam.app

import com.ixlavia.easyexam.data.repository.BindPhoneRepository
import com.ixlavia.easyexam.data.repository.CameraFrameRepository
import com.ixlavia.easyexam.data.repository.ExamAuthCodeRepository
import com.ixlavia.easyexam.data.repository.ExamLocationRepository
import com.ixlavia.easyexam.data.repository.FaceAuthExplainRepository
import com.ixlavia.easyexam.data.repository.FaceDiscernRepository
import com.ixlavia.easyexam.data.repository.ForgetPwRepository
import com.ixlavia.easyexam.data.repository.InvigilateDetailRepository
import com.ixlavia.easyexam.data.repository.InvigilateListRepository
import com.ixlavia.easyexam.data.repository.InvigilateNotScanRepository
import com.ixlavia.easyexam.data.repository.InvigilateRepository
import com.ixlavia.easyexam.data.repository.InvigilateScanRepository
import com.ixlavia.easyexam.data.repository.MainRepository
import com.ixlavia.easyexam.data.repository.MyExamRepository
import com.ixlavia.easyexam.data.repository.ScanCodeRepository
import com.ixlavia.easyexam.data.repository.SettingRepository
import com.ixlavia.easyexam.data.repository.StudentLoginRepository
import com.ixlavia.easyexam.data.repository.TeacherLoginRepository
import com.ixlavia.easyexam.data.repository.datasource.RemoteDataSource
import com.ixlavia.easyexam.vm.BindPhoneViewModel
import com.ixlavia.easyexam.vm.CameraFrameViewModel
import com.ixlavia.easyexam.vm.ExamAuthCodeViewModel
import com.ixlavia.easyexam.vm.ExamLocationViewModel
import com.ixlavia.easyexam.vm.FaceAuthExplainViewModel
import com.ixlavia.easyexam.vm.FaceDiscernViewModel
import com.ixlavia.easyexam.vm.ForgetPwViewModel
import com.ixlavia.easyexam.vm.InvigilateViewModel
import com.ixlavia.easyexam.vm.InvigilateDetailViewModel
import com.ixlavia.easyexam.vm.InvigilateListViewModel
import com.ixlavia.easyexam.vm.InvigilateNotScanViewModel
import com.ixlavia.easyexam.vm.InvigilateScanViewModel
import com.ixlavia.easyexam.vm.MainViewModel
import com.ixlavia.easyexam.vm.MyExamViewModel
import com.ixlavia.easyexam.vm.ScanCodeViewModel
import com.ixlavia.easyexam.vm.SettingViewModel
import com.ixlavia.easyexam.vm.StudentLoginViewModel
import com.ixlavia.easyexam.vm.TeacherLoginViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * single keeps one instance per Koin container, created on first request and reused after that, so
 * all screens share the same repository objects.
 */
val repositoryModule= module {
    // This one instance fills the get() in every repository below. A repository whose constructor
    // needs another type would fail to resolve unless that type is also defined.
    single { RemoteDataSource() }
    // get() takes its type from the constructor parameter, here RemoteDataSource, and the lookup
    // happens only when the repository is first created.
    single { StudentLoginRepository(get()) }
    single { TeacherLoginRepository(get()) }
    single { ForgetPwRepository(get()) }
    single { MyExamRepository(get()) }
    single { CameraFrameRepository(get()) }
    single { BindPhoneRepository(get()) }
    single { SettingRepository(get()) }
    single { ExamLocationRepository(get()) }
    single { FaceDiscernRepository(get()) }
    single { InvigilateDetailRepository(get()) }
    single { InvigilateListRepository(get()) }
    single { InvigilateNotScanRepository(get()) }
    single { InvigilateScanRepository(get()) }
    single { InvigilateRepository(get()) }
    single { ScanCodeRepository(get()) }
    single { MainRepository(get()) }
    single { ExamAuthCodeRepository(get()) }
    single { FaceAuthExplainRepository(get()) }
}

/**
 * One view model definition per screen; each gets its repository from repositoryModule.
 */
val viewModelModule = module {
    // Uses the prebuilt lambda from studentLoginViewModelDefinition instead of an inline block,
    // with the same result as the other lines.
    viewModel(definition = studentLoginViewModelDefinition)
    // viewModel ties each instance to the ViewModelStoreOwner that asks for it, so a screen keeps
    // its view model across configuration changes.
    viewModel { BindPhoneViewModel(get()) }
    viewModel { CameraFrameViewModel(get()) }
    viewModel { ExamAuthCodeViewModel(get()) }
    viewModel { ExamLocationViewModel(get()) }
    viewModel { FaceAuthExplainViewModel(get()) }
    viewModel { FaceDiscernViewModel(get()) }
    viewModel { ForgetPwViewModel(get()) }
    viewModel { InvigilateDetailViewModel(get()) }
    viewModel { InvigilateListViewModel(get()) }
    viewModel { InvigilateNotScanViewModel(get()) }
    viewModel { InvigilateScanViewModel(get()) }
    viewModel { InvigilateViewModel(get()) }
    viewModel { MainViewModel(get()) }
    viewModel { MyExamViewModel(get()) }
    viewModel { ScanCodeViewModel(get()) }
    viewModel { SettingViewModel(get()) }
    viewModel { TeacherLoginViewModel(get()) }
}

/**
 * The order of this list does not affect resolution, because get() runs only when an instance is
 * created, after every listed module is loaded.
 */
val appModule: List<Module> = listOf(
    viewModelModule, repositoryModule
)
