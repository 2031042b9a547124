/*
 * Writes the proxy settings to the private "settings" preferences file, one key per setter. Each
 * setter uses apply, so a read straight afterwards sees the new value in memory while the disk
 * write may finish later.
 */
package acr.browser.lightning.preference

import android.app.Application
import android.content.Context
import javax.inject.Inject

class UserPreferences @Inject constructor(application: Application) {

  private val preferences = application.getSharedPreferences("settings", Context.MODE_PRIVATE)

  fun setProxyStatus(status: Boolean) = preferences.edit().putBoolean("proxyStatus", status).apply()

  fun setProxyHost(host: String) = preferences.edit().putString("proxyHost", host).apply()

  fun setProxyPort(port: Int) = preferences.edit().putInt("proxyPort", port).apply()

  fun setProxyPassword(password: String) =
    preferences.edit().putString("proxyPassword", password).apply()
}
