/*
 * Builds the Dagger component once, when the application starts, and keeps it in a static field so
 * SplashActivity can be injected. Calling getAppComponent before onCreate throws, because the
 * lateinit field is still unset.
 */
package acr.browser.lightning

import android.app.Application
import dagger.BindsInstance
import dagger.Component

class BrowserApp : Application() {

  override fun onCreate() {
    super.onCreate()
    appComponent = DaggerAppComponent.factory().create(this)
  }

  companion object {
    private lateinit var appComponent: AppComponent

    fun getAppComponent(): AppComponent = appComponent
  }
}

@Component
interface AppComponent {
  fun inject(activity: SplashActivity)

  @Component.Factory
  interface Factory {
    fun create(@BindsInstance application: Application): AppComponent
  }
}
