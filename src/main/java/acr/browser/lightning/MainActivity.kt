/*
 * An empty activity, which the splash screen opens once its ad has finished or failed.
 */
package acr.browser.lightning

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity()
