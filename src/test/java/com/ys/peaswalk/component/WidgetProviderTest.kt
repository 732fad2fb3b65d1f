/*
 * ProviderUpdates makes an update that names a provider reach each widget of that provider in
 * Robolectric's widget shadow. Without it, getViewFor would keep showing the old views. The test
 * places one WidgetProvider widget and checks that clicking it starts MainActivity. It then pushes
 * a media item through updatePics and checks the recommendation text and that the click still
 * works. Finally it polls the test server until the task with id 43 reports receive_coin_status 1.
 */
package com.ys.peaswalk.component

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.widget.RemoteViews
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.ys.peaswalk.MainActivity
import com.ys.peaswalk.R
import com.ys.peaswalk.waitFor
import com.zm.common.Kue
import com.zm.module.wallpaper.data.MediaEntityItem
import com.zm.module.wallpaper.viewmodel.ServerRule
import configs.API
import configs.getHttp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager

/** The home screen's side of an update sent to every placed widget of a provider, which Robolectric drops. */
@Implements(AppWidgetManager::class)
class ProviderUpdates : ShadowAppWidgetManager() {
    /**
     * Sends the provider-wide update to the int-array overload with every id placed for that
     * provider.
     */
    @Implementation
    protected fun updateAppWidget(provider: ComponentName, views: RemoteViews) = updateAppWidget(getAppWidgetIds(provider), views)
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ProviderUpdates::class])
class WidgetProviderTest {
    @get:Rule
    val rule = ServerRule()

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Makes a synchronous POST to API.GET_TASKS and reads receive_coin_status of the entry whose
     * id is 43. It throws if there is no response body or no such entry.
     */
    private fun task43Status() = JsonParser.parseString(getHttp(Kue.kue).post { url = API.GET_TASKS; synch = true }!!.body)
        .asJsonObject["data"].asJsonArray.first { it.asJsonObject["id"].asInt == 43 }.asJsonObject["receive_coin_status"].asInt

    @Test
    fun placedWidgetOpensTheAppShowsTheMediaNameAndFinishesTask43() {
        val awm = shadowOf(AppWidgetManager.getInstance(app))
        awm.setAlwaysRecreateViewsDuringUpdate(true) // as a home screen that starts again shows the last views
        // Places one widget with the given layout and returns its id, which later lookups use.
        val id = awm.createWidget(WidgetProvider::class.java, R.layout.app_widget_layout)
        awm.getViewFor(id).performClick()
        // The click's start may arrive later, so this waits on peek, which leaves the intent in
        // place; nextStartedActivity then consumes it, so the second click is checked against an
        // empty queue.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // the day's picture: the widget shows its name and still opens the app
        WidgetProvider.updatePics(app, Gson().fromJson("{\"name\":\"星空\"}", MediaEntityItem::class.java))
        val view = awm.getViewFor(id)
        assertEquals("今日壁纸推荐：星空", view.findViewById<TextView>(R.id.tv_recommend).text.toString())
        view.performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // placing the first widget enabled the provider
        waitFor { task43Status() == 1 }
    }
}
