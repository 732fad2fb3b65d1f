/*
 * Keeps the app's reminders in the device calendar through the calendar provider. calendarId finds
 * the local calendar whose account name is ACCOUNT, and inserts it as a sync adapter when none
 * exists. addCalendarEvent calls calendarId on every add, inserts a one-hour event, then attaches
 * an alert reminder to the new event's id. clearCalendarEvent deletes by exact title in every
 * calendar, since its selection names no calendar. Each call runs provider queries synchronously
 * on the calling thread.
 */
package com.bravavik.android.util

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Reminders
import java.util.TimeZone

/**
 * The app's reminders in the device calendar, through the calendar provider (CalendarContract):
 * events with an alert, in a local calendar of the app's own, made on first use.
 */
class CalendarHelper private constructor() {
    companion object {
        /**
         * The instance is created lazily on first access and shared afterwards. The constructor is
         * private, so no other instance exists.
         */
        @JvmStatic
        val instance by lazy { CalendarHelper() }
        /**
         * The same string serves as the calendar's name, account name, display name and owner, and
         * as the lookup key in calendarId.
         */
        private const val ACCOUNT = "peaswalk"
        const val HOUR = 60 * 60 * 1000L
    }

    /** The id of the app's calendar, made when missing. */
    fun calendarId(context: Context): Long {
        val cr = context.contentResolver
        // Only the account name is matched, and the first row wins. Returning from inside use
        // still closes the cursor.
        cr.query(Calendars.CONTENT_URI, arrayOf(Calendars._ID), "${Calendars.ACCOUNT_NAME} = ?", arrayOf(ACCOUNT), null)
            ?.use { if (it.moveToFirst()) return it.getLong(0) }
        // The provider accepts calendar inserts only from a sync adapter, so the URI carries
        // CALLER_IS_SYNCADAPTER with the account name and the local type.
        val uri = Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(Calendars.ACCOUNT_NAME, ACCOUNT)
            .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build()
        val values = ContentValues().apply {
            put(Calendars.NAME, ACCOUNT)
            put(Calendars.ACCOUNT_NAME, ACCOUNT)
            put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT)
            put(Calendars.OWNER_ACCOUNT, ACCOUNT)
            put(Calendars.VISIBLE, 1)
            put(Calendars.SYNC_EVENTS, 1)
            put(Calendars.CALENDAR_COLOR, Color.RED)
            put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER)
            put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
        }
        return ContentUris.parseId(cr.insert(uri, values) ?: error("no calendar made"))
    }

    /** Adds the event [title] at [start] (ms) for an hour, alerting [remindMinutes] before; its id. */
    fun addCalendarEvent(context: Context, title: String, description: String, start: Long, remindMinutes: Int = 0): Long {
        val event = ContentValues().apply {
            put(Events.CALENDAR_ID, calendarId(context))
            put(Events.TITLE, title)
            put(Events.DESCRIPTION, description)
            put(Events.DTSTART, start)
            // Every event lasts one HOUR; for example, start 0 gives DTEND 3,600,000 ms.
            put(Events.DTEND, start + HOUR)
            put(Events.HAS_ALARM, 1)
            put(Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        }
        val cr = context.contentResolver
        // The reminder below needs this id, so the event must be inserted first; a null result
        // throws instead.
        val id = ContentUris.parseId(cr.insert(Events.CONTENT_URI, event) ?: error("event not added"))
        cr.insert(Reminders.CONTENT_URI, ContentValues().apply {
            put(Reminders.EVENT_ID, id)
            put(Reminders.MINUTES, remindMinutes)
            put(Reminders.METHOD, Reminders.METHOD_ALERT)
        })
        return id
    }

    /** Deletes the events titled [title]; how many there were. */
    fun clearCalendarEvent(context: Context?, title: String): Int =
        context?.contentResolver?.delete(Events.CONTENT_URI, "${Events.TITLE} = ?", arrayOf(title)) ?: 0
}
