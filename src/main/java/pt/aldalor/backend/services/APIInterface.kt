/*
 * Declares the Retrofit endpoints of the remote server and the Gson-mapped classes that their
 * requests and replies use. Each method returns an unexecuted Call, which the caller must execute
 * or enqueue once. Retrofit builds the URL from the relative path plus any @Query values. Gson
 * turns @Body objects into JSON and JSON replies into the nested classes. The sync endpoints take
 * a date, a page and a records count, and answer with an UpdatesAndDeletes subclass that holds a
 * date, deleted ids and typed updates. Several nested classes reformat server date strings in
 * their getters, so reading such a property can return a different string than the one Gson
 * stored.
 */
package pt.aldalor.backend.services

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import pt.aldalor.backend.database.tables.CalendarItem
import pt.aldalor.backend.database.tables.InfoItem
import pt.aldalor.backend.database.tables.InterestPoint
import pt.aldalor.backend.database.tables.Publicity
import pt.aldalor.backend.database.tables.SubCategoryItem
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Defines all endpoints related with the remote server.
 */
interface APIInterface {

    /**
     * The reply stays a raw JsonArray, so callers read its elements by hand instead of through a
     * mapped class.
     */
    @GET("Parameter/GetParamsByEvent/34")
    @Headers("Content-Type: application/json")
    fun getParamsItem(): Call<JsonArray>

    //*************************************//
    //************ NOTIFICATIONS **********//
    //***********************************//

    /**
     * Post notification FCM token
     */
    @POST("Token/PostTokenV2")
    fun postNotificationToken(@Body jsonObject: JsonObject): Call<Void>

    /**
     * Send to server the FCM notification delivery report
     */
    @POST("Notifications/DeliveryReport/34")
    fun postNotificationDeliveryReport(@Body jsonObject: JsonObject): Call<Void>

    /**
     * Send to server the FCM notification read report
     */
    @POST("Notifications/ReadReport/34")
    fun postNotificationReadReport(@Body jsonObject: JsonObject): Call<Void>

    /**
     * Get notification history
     */
    @GET("Notifications/NotificationHistory/34")
    fun getNotificationHistory(@Query("device_token") deviceToken: String):
            Call<List<NotificationObj>>

    //*******************************//
    //************ USERS **********//
    //******************************//

    @GET("User/GetAllUsers/34")
    @Headers("Content-Type: application/json")
    fun getAllUsers(): Call<List<User>>

    /**
     * The user id travels as a query parameter and the changes as a JSON body. The reply is mapped
     * into User, so any field missing from it keeps its default of 0, null or false.
     */
    @Headers("Content-Type: application/json")
    @POST("User/UpdateUser/34")
    fun updateUser(@Query("user_id") user_id:Int, @Body user: JsonObject): Call<User>

    @Headers("Content-Type: application/json")
    @POST("User/UpdateUserPicture")
    fun updateUserPhoto(@Body user: JsonObject): Call<String>

    /**
     * Every value goes into the URL of a body-less POST. Latitude and longitude are Strings, so
     * the caller's own number formatting, including its decimal separator, reaches the server
     * unchanged apart from URL encoding.
     */
    @Headers("Content-Type: application/json")
    @POST("Trace/PostUserCoords/34")
    fun postUserCoords(@Query("id") id:Int, @Query("user_id") user_id:Int,
                       @Query("latitude") latitude:String, @Query("longitude") longitude:String,
                       @Query("created_by") created: Int): Call<Void>

    /**
     * Like getParamsItem, this returns an untyped JsonArray that callers must unpack themselves.
     */
    @GET("Trace/GetUsersCoords/34")
    @Headers("Content-Type: application/json")
    fun getUserCoords(): Call<JsonArray>

    /**
     * The email is sent as a query parameter with no body, and the Void reply carries no data.
     */
    @POST("User/RecoverPassword/34")
    fun recoverPassword(@Query("email") email:String): Call<Void>

    /**
     * Store uri
     */
    @GET("User/GetStoreLink/34")
    fun getStoreLink(
        @Query("platform") platform: String
    ): Call<JsonObject>

    /**
     * Get the update priority for the given app version
     */
    @GET("User/GetUpdatePriority/34")
    fun getUpdatePriority(
        @Query("version") version: Int,
        @Query("platform") platform:String,
        @Query("user_id") userId:String?
    ):Call<Int>

    // ************************
    // ** FEED
    // ***********************

    /**
     * Get public posts
     */
    @GET("Feed/GetFeedPosts/34")
    @Headers("Content-Type: application/json")
    fun getUserPosts( @Query("user_id") user_id: String?,
                      @Query("page") page:Int,
                      @Query("records") rows:Int): Call<List<FeedElement>>

    /**
     * Get public posts without login
     */
    @GET("Feed/GetFeedPosts/34")
    @Headers("Content-Type: application/json")
    fun getUserPosts( @Query("page") page:Int, @Query("records") rows:Int)
    : Call<List<FeedElement>>

    /**
     * Retrofit leaves a null user_id out of the URL. The nullable user_id of getUserPosts behaves
     * the same way, so its two overloads send the same request when that id is null.
     */
    @GET("Feed/GetFeedPostsFromUser/34")
    @Headers("Content-Type: application/json")
    fun getUserPostsFromUser(@Query("user_id") user_id:String?, @Query("page") page:Int,
                             @Query("records") rows:Int)
            : Call<List<FeedElement>>

    /**
     * The three fields are form-encoded into the body as username=…&password=…&grant_type=…, and
     * the JSON reply is mapped into AccessToken.
     */
    @FormUrlEncoded
    @POST("security/token?34")
    fun getToken(@Field("username") username: String, @Field("password") password: String,
                 @Field("grant_type") grant_type: String): Call<AccessToken>

    /**
     * The edited content goes in the JSON body, while the post and user ids go in the query.
     */
    @POST("Feed/EditFeedPost/34")
    fun postEdit(@Body jsonObject: JsonObject, @Query("post_id") postId:Int,
                 @Query("user_id") userId:Int): Call<Void>

    /**
     * Only the post id is in the query, so the commenting user and the text must be carried in the
     * JSON body.
     */
    @Headers("Content-Type: application/json")
    @POST("Feed/PostFeedComment")
    fun commentPosts(@Query("post_id") postId:Int, @Body jsonObject: JsonObject):
            Call<Void>

    /**
     * Like and dislike are separate endpoints, and both send only query parameters with no body.
     */
    @Headers("Content-Type: application/json")
    @POST("Feed/PostFeedLike")
    fun likePosts(@Query("post_id") postId:Int, @Query("user_id") userId:Int): Call<Void>

    @Headers("Content-Type: application/json")
    @POST("Feed/PostFeedDislike")
    fun dislikePosts(@Query("post_id") postId:Int, @Query("user_id") userId:Int): Call<Void>


    /**
     * Delete selected post, from Feed, by id.
     */
    @GET("Feed/DeleteFeedPost?event_id=34")
    fun deleteFeedPost(@Query("post_id") post_id: Int, @Query("user_id") user_id: Int): Call<Void>


    /**
     * The reply is returned as a raw JsonObject, so callers pick out whatever fields of the
     * created post they need.
     */
    @POST("Feed/PostFeedPost/34")
    fun postNewPublish(@Body jsonObject: JsonObject): Call<JsonObject>


    /**
     * Get interest points
     */
    @Headers("Content-Type: application/json")
    @GET("InterestPoint/GetUpdatesAndDeletes/34")
    fun getInterestPoints(@Query("date") date: String,
                          @Query("page") page: Int,
                          @Query("records") rows: Int,
                          @Query("lang") language: String): Call<InterestPointsUpdates>

    /**
     * When tag is null, Retrofit leaves that parameter out of the URL, so only date, page, records
     * and lang are sent.
     */
    @Headers("Content-Type: application/json")
    @GET("Info/GetUpdatesAndDeletesHighlights/34")
    fun getHighlights(@Query("date") date:String,
                      @Query("tag") tag:String?,
                      @Query("page") page:Int,
                      @Query("records") rows:Int,
                      @Query("lang") language: String): Call<InfoUpdates>


    /**
     * Get list of informations
     */
    @Headers("Content-Type: application/json")
    @GET("Info/GetUpdatesAndDeletes/34")
    fun getInfos(
        @Query("date") date: String, @Query("theme")theme:String,
        @Query("page") page: Int, @Query("records") rows: Int, @Query("lang") language: String
    ): Call<InfoUpdates>

    /**
     * Get list of subcategories
     */
    @Headers("Content-Type: application/json")
    @GET("Info/GetUpdatesAndDeletesSubcategories/34")
    fun getSubcategories(
        @Query("date") date: String,
        @Query("theme")theme:String,
        @Query("page") page: Int,
        @Query("records") rows: Int,
        @Query("lang") language: String
    ):Call<SubcategoriesUpdates>

    /**
     * Get list of calendar
     */
    @Headers("Content-Type: application/json")
    @GET("Agenda/GetUpdatesAndDeletes/34")
    fun getCalendar(
        @Query("date")date:String,@Query("page")page:Int, @Query("records")
        rows:Int, @Query("lang") language: String
    ): Call<CalendarUpdates>


    /**
     * According with date gives a list of publicity to display on screen
     */
    @Headers("Content-Type: application/json")
    @GET("Publicity/GetUpdatesAndDeletes/34")
    fun getPublicity(@Query("date")date: String,@Query("width") width:Int,
                     @Query("page") page:Int, @Query("records") rows:Int): Call<PublicityUpdates>

    /**
     * Get comments for the especific information
     */
    @Headers("Content-Type: application/json")
    @GET("Info/GetComments/34")
    fun getInfoComments(@Query("info_id")id:Int, @Query("user_id")user_id:String?):Call<List<Comment>>

    /**
     * Get comments for the especific calendar item
     */
    @Headers("Content-Type: application/json")
    @GET("Agenda/GetComments/34")
    fun getCalendarComments(@Query("agenda_id")id:Int, @Query("user_id")user_id:String?):Call<List<Comment>>

    /**
     * Get ratings for the especific information
     */
    @Headers("Content-Type: application/json")
    @GET("Info/GetRatings/34")
    fun getRatingsInfo(@Query("id")id:Int):Call<List<Rating>>

    /**
     * Get ratings for the especific calendar item
     */
    @Headers("Content-Type: application/json")
    @GET("Agenda/GetRatings/34")
    fun getRatingsAgenda(@Query("id")id:Int):Call<List<Rating>>

    /**
     * Post comment
     */
    @Headers("Content-Type: application/json")
    @POST("Info/PostComment")
    fun postInfoComment(@Body comment: Comment): Call<Int>

    /**
     * Post calendar comment
     */
    @Headers("Content-Type: application/json")
    @POST("Agenda/PostComment")
    fun postCalendarComment(@Body comment: Comment): Call<Int>

    /**
     * Post rating
     */
    @Headers("Content-Type: application/json")
    @POST("Info/PostRating")
    fun postRatingInfo(@Body comment: Rating): Call<Int>

    /**
     * Post rating calendar
     */
    @Headers("Content-Type: application/json")
    @POST("Agenda/PostRating")
    fun postRatingAgenda(@Body comment: Rating): Call<Int>

    /**
     * Post like
     */
    @Headers("Content-Type: application/json")
    @POST("Info/PostLike")
    fun postItemLike(@Body jsonObject: JsonObject): Call<Int>

    /**
     * Post dislike
     */
    @Headers("Content-Type: application/json")
    @POST("Info/PostDislike")
    fun postItemDislike(@Body jsonObject: JsonObject): Call<Int>

    /**
     * Post agenda item like
     */
    @Headers("Content-Type: application/json")
    @POST("Agenda/PostLike")
    fun postAgendaLike(@Body jsonObject: JsonObject): Call<Int>

    /**
     * Post agenda item dislike
     */
    @Headers("Content-Type: application/json")
    @POST("Agenda/PostDislike")
    fun postAgendaDislike(@Body jsonObject: JsonObject): Call<Int>

    /**
     * Get summary for a specific information
     */
    @Headers("Content-Type: application/json")
    @GET("Info/GetReport/34")
    fun getInfoReport(@Query("id")id: Int):
            Call<Report>

    /**
     * Get summary for a specific calendar item
     */
    @Headers("Content-Type: application/json")
    @GET("Agenda/GetReport/34")
    fun getCalendarReport(@Query("id")id: Int):
            Call<Report>

    /**
     * Get user activity for calendar items
     */
    @GET("Agenda/GetLikesByUser/34")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    fun getUserAgendaLikes(@Query("user_id") userId: Int): Call<JsonArray>

    /**
     * Get user activity for information
     */
    @GET("Info/GetLikesByUser/34")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    fun getUserInfoLikes(@Query("user_id") userId: Int): Call<JsonArray>

    /**
     * Get user activity from Feed
     */
    @GET("User/GetLikesByUser/34")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    fun getUserLikes(@Query("user_id") userId: Int): Call<JsonObject>

    /**
     * Get user login
     */
    @Headers("Content-Type: application/json")
    @POST("User/Login")
    fun loginUser(@Body user: JsonObject): Call<User>

    /**
     * Register user
     */
    @Headers("Content-Type: application/json")
    @POST("User/Register2")
    fun registerUser(@Body user: JsonObject): Call<User>

    /**
     * The path already carries a query string, so Retrofit appends theme after it, giving a URL
     * shaped like Info/PostInfo/34?emp_id=48&theme=value.
     */
    @POST("Info/PostInfo/34?emp_id=48")
    fun postInfo(@Query("theme") theme: String, @Body jsonObject: JsonObject):
            Call<Void>

    /**
     * Delete comment
     */
    @DELETE("Info/DeleteComment/34")
    fun deleteInfoComment(@Query("comment_id") comment_id: Int, @Query("user_id") user_id: Int): Call<Int>

    /**
     * Delete comment
     */
    @DELETE("Agenda/DeleteComment/34")
    fun deleteCalendarComment(@Query("comment_id") comment_id: Int, @Query("user_id") user_id: Int): Call<Int>

    class AccessToken {
        internal var access_token: String? = null
        // If the token reply has no expires_in key, this keeps its default of 0.
        internal var expires_in: Int = 0
    }

    /**
     * Gson fills these lateinit properties by reflection. If a reply lacks the date or deletes
     * key, the property stays uninitialized, and reading it throws
     * UninitializedPropertyAccessException.
     */
    open class UpdatesAndDeletes {
        lateinit var date: String
        /**
         * Each entry holds one id of a removed record, read from either DELETED_ID or deleted_id.
         */
        lateinit var deletes: List<Delete>
    }

    /**
     * Each subclass only fixes the element type of updates, and the database table classes
     * themselves serve as the Gson targets for those elements.
     */
    class InfoUpdates : UpdatesAndDeletes() {
        lateinit var updates: List<InfoItem>
    }

    class SubcategoriesUpdates : UpdatesAndDeletes() {
        lateinit var updates: List<SubCategoryItem>
    }

    class CalendarUpdates : UpdatesAndDeletes() {
        lateinit var updates: List<CalendarItem>
    }

    class InterestPointsUpdates : UpdatesAndDeletes() {
        lateinit var updates: List<InterestPoint>
    }

    class PublicityUpdates : UpdatesAndDeletes() {
        lateinit var updates: List<Publicity>
    }

    class User() {
        /**
         * The id is read from User_ID or from ID. When serializing, Gson writes only the primary
         * name User_ID, and an absent key leaves the id at 0.
         */
        @SerializedName("User_ID", alternate = arrayOf("ID", ""))
        var user_id: Int = 0
        @SerializedName("OPT2")
        var opt2: String? = null
        @SerializedName("OPT1")
        var opt1: String? = null
        @SerializedName("Name")
        var name: String? = null
        @SerializedName("Email")
        var email: String? = null
        /**
         * This stays false when the reply has no IS_PUBLIC key.
         */
        @SerializedName("IS_PUBLIC")
        var isPublic: Boolean = false
        @SerializedName("PHONE")
        var phone: String? = null
        /**
         * Both casings are accepted when reading, but only Picture is written.
         */
        @SerializedName("Picture", alternate = arrayOf("PICTURE"))
        var picture: String? = null
        /**
         * The value is read from Trace or TRACED and kept as a raw String.
         */
        @SerializedName("Trace", alternate = arrayOf("TRACED"))
        var trace: String? = null
    }

    class Delete {
        @SerializedName("DELETED_ID", alternate = arrayOf("deleted_id"))
        var id: Int = 0
    }

    /**
     * The -1 defaults mark ids that were never set. A Comment or Rating posted without setting
     * them sends -1 for ITEM_ID and USER_ID.
     */
    open class CommentRatingCommon {
        @SerializedName("ITEM_ID")
        var itemId: Int = -1
        @SerializedName("USER_ID")
        var user_id: Int = -1
        @SerializedName("USER_NAME")
        var name: String? = null
        @SerializedName("USER_IMAGE")
        var picture: String? = null
    }

    /**
     * The same class is the body of postInfoComment and postCalendarComment and the element type
     * returned by the getInfoComments and getCalendarComments lists.
     */
    class Comment : CommentRatingCommon() {
        @SerializedName("ID")
        var commentId: Int = -1
        /**
         * Gson reads and writes the backing field directly, so this getter never affects the JSON;
         * only Kotlin reads see the reformatted string.
         */
        @SerializedName("CREATED_ON")
        var createdOn: String? = null
            get() = try {
                // The stored value is parsed with BackOffice.dateFormat and re-formatted with
                // BackOffice.dateAndTimeFormat. A null or unparseable value throws, the exception
                // is caught, and the raw field is returned, so callers may receive either shape.
                BackOffice.dateAndTimeFormat.format(BackOffice.dateFormat.parse(field))
            } catch (e: Exception) { field }
        @SerializedName("COMMENT")
        var text: String? = null
        /**
         * A comment counts as approved unless the reply explicitly sends APPROVED as false.
         */
        @SerializedName("APPROVED")
        var approved: Boolean = true
    }

    class Rating : CommentRatingCommon() {
        @SerializedName("RATING")
        var rating: Int = 0
        /**
         * This works like Comment.createdOn, but the output keeps only day and month, dropping the
         * year and the time.
         */
        @SerializedName("LAST_UPDATED")
        var lastUpdt: String? = null
            get() = try {
                // A new SimpleDateFormat with the device locale is built on every read of this
                // property.
                SimpleDateFormat("dd/MM", Locale.getDefault()).
                    format(BackOffice.dateFormat.parse(field))
            } catch (e: Exception) { field }
    }

    /**
     * Each count defaults to 0 and itemId to -1 when the summary reply omits the key.
     * averageRating is a Double, so fractional averages survive.
     */
    class Report {
        @SerializedName("ITEM_ID")
        var itemId: Int = -1
        @SerializedName("TOTAL_LIKES")
        var totalLikes: Int = 0
        @SerializedName("AVERAGE_RATING")
        var averageRating: Double = 0.0
        @SerializedName("TOTAL_COMMENTS")
        var totalComments: Int = 0
    }

    /**
     * One comment on a feed post, created either by Gson inside FeedElement.comments or by hand
     * through setComment.
     */
    @SuppressLint("ParcelCreator")
    class FeedComment : Parcelable {
        @SerializedName("USER_ID")
        var user_id: Int = 0
        @SerializedName("TEXT")
        var text: String? = null
        @SerializedName("USER_PHOTO")
        var user_photo: String? = null
        @SerializedName("USER_NAME")
        var user_name: String? = null
        /**
         * The class has a no-arg constructor, which Gson uses, so this initializer runs for every
         * deserialized comment. SimpleDateFormat.parse(String) stops at the end of the pattern, so
         * a value that has a fraction after the seconds still parses, and the fraction is dropped.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        @SerializedName("CREATED_ON")
        var created: String = ""
                get() = try {
                    // If the stored value does not start with the yyyy-MM-dd'T'HH:mm:ss shape,
                    // parse throws, and the raw string is returned instead of the
                    // BackOffice.dateAndTimeFormat form.
                    BackOffice.dateAndTimeFormat.format(dateFormat.parse(field))
        } catch (e: Exception) { field }

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            TODO("not implemented")
        }

        override fun describeContents(): Int {
            TODO("not implemented")
        }

        /**
         * The method fills all fields in one call and returns this so it can be chained. The
         * created value is stored raw and goes through the reformatting getter on every later
         * read.
         */
        fun setComment(user_id: Int, user_photo: String?, text: String, user_name: String?, created: String): FeedComment {
            this.user_id = user_id
            this.user_photo = user_photo
            this.text = text
            this.user_name = user_name
            this.created = created
            return this
        }
    }

    /**
     * One post as returned by the feed endpoints, including its like state for the requesting user
     * and its embedded comments.
     */
    class FeedElement {
        @SerializedName("USER_ID")
        var user_id: Int = 0
        @SerializedName("USER_NAME")
        var user_name: String? = null
        @SerializedName("ID")
        var post_id: Int = 0
        @SerializedName("PHOTO")
        var photo: String? = null
        @SerializedName("TEXT")
        var text: String? = null
        @SerializedName("USER_PICTURE")
        var user_photo: String? = null
        @SerializedName("STATE")
        var state: Int = 0
        @SerializedName("LIKES")
        var likes: Int = 0
        /**
         * This stays false when the reply has no LIKED key, for example when the posts were
         * fetched without a user id.
         */
        @SerializedName("LIKED")
        var liked: Boolean = false
        /**
         * It uses the same per-instance parser and fallback as FeedComment, so date returns either
         * the BackOffice.dateAndTimeFormat text or the raw stored value.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        @SerializedName("CREATED_ON")
        var date: String? = ""
                get() = try {
                    BackOffice.dateAndTimeFormat.format(dateFormat.parse(field))
        } catch (e: Exception) { field
        }
        /**
         * When the reply has no Comments key, the initializer's empty list remains, so callers can
         * iterate without first checking for an absent key.
         */
        @SerializedName("Comments")
        var comments: List<FeedComment> = ArrayList<FeedComment>()
    }

    /**
     * One entry of the notification history list.
     */
    class NotificationObj {
        @SerializedName("Title")
        var title: String? = null
        @SerializedName("Subtitle")
        var subtitle: String? = null
        @SerializedName("Body")
        var body: String? = null
        /**
         * type and contentID are nullable, so a missing key stays null and can be told apart from
         * an explicit 0.
         */
        @SerializedName("Type")
        var type: Int? = null
        @SerializedName("ContentID")
        var contentID: Int? = null
        @SerializedName("Theme")
        var theme: String? = null
        /**
         * This stays -1 when the entry carries no ID.
         */
        @SerializedName("ID")
        var notificationId: Int = -1
    }
}
