@file:JvmName("FirebaseMessagingServiceKt")

package pt.aldalor.encontros_primavera_2020._libraries.notifications

/**
 * Values of the "Type" data key. They must match what the sender puts in that key.
 */
const val NOTIFICATION_INFORMATIVE = 0
const val NOTIFICATION_CALENDAR = 1
const val NOTIFICATION_INFO = 2
const val NOTIFICATION_URL = 3
