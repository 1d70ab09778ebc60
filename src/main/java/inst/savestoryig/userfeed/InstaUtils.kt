/*
 * Fetches one page of the signed-in user's Instagram timeline over HTTP and turns the JSON into a
 * FeedModel of FeedNodeModel items. getUserFeed builds the query URL, optionally with a paging
 * cursor. generateHttpUrlConnection checks connectivity, sends the GET with session cookies and
 * returns the body, or "NOINTERNET", or null. buildResultString reads that body, unzipping it when
 * the response is gzip. Every failure is printed and swallowed, so callers always get a FeedModel,
 * possibly only partly filled.
 */
package inst.savestoryig.userfeed

import android.app.Activity
import android.content.Context
import android.widget.Toast
import inst.savestoryig.InstaExtraHelper
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL
import java.util.zip.GZIPInputStream
import org.json.JSONObject

class InstaUtils(private val context: Context) {

    private var cookies: String? = null

    /**
     * Pass null for the first page; for later pages pass the endCursor from the previous result.
     */
    fun getUserFeed( cursor: String? = null): FeedModel
    {
        var feedUrl: String? = "https://www.instagram.com/graphql/query/?query_hash=be74df6f00b60e676929508979bee98c&variables={\"cached_feed_item_ids\":[],\"fetch_media_item_count\":12,\"fetch_comment_count\":4,\"fetch_like\":3,\"has_stories\":false,\"has_threaded_comments\":true}"
        if (cursor != null)
            // The cursor replaces the {0} placeholder as raw text, so cursor "abc" yields
            // "fetch_media_item_cursor":"abc" inside the variables JSON.
            feedUrl = "https://www.instagram.com/graphql/query/?query_hash=be74df6f00b60e676929508979bee98c&variables={\"cached_feed_item_ids\":[],\"fetch_media_item_count\":12,\"fetch_media_item_cursor\":\"{0}\",\"fetch_comment_count\":4,\"fetch_like\":3,\"has_stories\":false,\"has_threaded_comments\":true}".replace("{0}", cursor)
        var feedModel: FeedModel? = null
        var result: String?  = null
        try {
            feedModel = FeedModel()
            // result can be null or "NOINTERNET"; both make the JSONObject call below throw, and
            // the inner catch turns that into an empty FeedModel.
            result = generateHttpUrlConnection(feedUrl!!)
            try {
                // Any missing key throws out of the whole block. Fields already set, and items
                // already added to feedItems, are kept.
                val jsonResult = JSONObject(result!!)
                // hasNextPage and endCursor are read before the items, so paging state survives
                // even if a later node fails to parse.
                feedModel.hasNextPage = jsonResult.getJSONObject("data").getJSONObject("user")
                    .getJSONObject("edge_web_feed_timeline").getJSONObject("page_info").getBoolean("has_next_page")

                feedModel.endCursor = jsonResult.getJSONObject("data").getJSONObject("user")
                    .getJSONObject("edge_web_feed_timeline").getJSONObject("page_info").getString("end_cursor")

                feedModel.userId = jsonResult.getJSONObject("data").getJSONObject("user").getString("id")
                feedModel.userName = jsonResult.getJSONObject("data").getJSONObject("user").getString("username")
                feedModel.userProfilePicture = jsonResult.getJSONObject("data").getJSONObject("user").getString("profile_pic_url")

                val user = jsonResult.getJSONObject("data").getJSONObject("user")
                val edges = user.getJSONObject("edge_web_feed_timeline").getJSONArray("edges")
                // feedItems is created just before the loop, so it stays null only when the
                // page-level fields above fail.
                feedModel.feedItems = ArrayList()
                for (i in 0 until edges.length())
                {
                    val feedNodeModel = FeedNodeModel()
                    val node = edges.getJSONObject(i).getJSONObject("node")
                    feedNodeModel.__typename = node.getString("__typename")

                    // Suggested-user units are skipped before any other field is read, so they
                    // never reach feedItems.
                    if (feedNodeModel.__typename == "GraphSuggestedUserFeedUnit")
                        continue

                    feedNodeModel.dimenHeight = node.getJSONObject("dimensions").getInt("height")
                    feedNodeModel.dimenWidth = node.getJSONObject("dimensions").getInt("width")
                    feedNodeModel.id = node.getString("id")
                    feedNodeModel.isVideo = node.getBoolean("is_video")

                    // Videos take video_url as their source; images take display_url.
                    if (feedNodeModel.isVideo!!)
                        feedNodeModel.sourceUrl = node.getString("video_url")
                    else
                        feedNodeModel.sourceUrl = node.getString("display_url")

                    // The thumbnail is always the first entry of display_resources.
                    feedNodeModel.thumbnailUrl = node.getJSONArray("display_resources").getJSONObject(0).getString("src")
                    val caption =  node.getJSONObject("edge_media_to_caption").getJSONArray("edges")
                    // A post with no caption edges keeps text as null.
                    if (caption.length() > 0)
                        feedNodeModel.text = caption.getJSONObject(0).getJSONObject("node").getString("text")

                    feedNodeModel.timestamp = node.getLong("taken_at_timestamp")
                    feedNodeModel.userId = node.getJSONObject("owner").getString("id")
                    feedNodeModel.userName = node.getJSONObject("owner").getString("username")
                    feedNodeModel.fullName = node.getJSONObject("owner").getString("full_name")
                    feedNodeModel.userProfilePicture = node.getJSONObject("owner").getString("profile_pic_url")
                    feedNodeModel.liked = node.getBoolean("viewer_has_liked")
                    feedNodeModel.saved = node.getBoolean("viewer_has_saved")
                    feedNodeModel.commentCount = node.getJSONObject("edge_media_preview_comment").getInt("count")
                    feedNodeModel.shortcode = node.getString("shortcode")

                    // Set like count
                    feedNodeModel.likeCount = node.getJSONObject("edge_media_preview_like").getInt("count")
                    // For sidecars
                    feedNodeModel.feedNodeModel = ArrayList()
                    // Every kept node gets an empty child list first, so non-sidecar posts carry
                    // an empty list rather than null.
                    if (feedNodeModel.__typename == "GraphSidecar")
                    {
                        val children = node.getJSONObject("edge_sidecar_to_children").getJSONArray("edges")
                        for (j in 0 until children.length())
                        {
                            val childModel = FeedNodeModel()
                            val childNode = children.getJSONObject(j).getJSONObject("node")
                            childModel.__typename = childNode.getString("__typename")
                            childModel.id = childNode.getString("id")
                            childModel.isVideo = childNode.getBoolean("is_video")
                            if (childModel.isVideo!!)
                                childModel.sourceUrl = childNode.getString("video_url")
                            else
                                childModel.sourceUrl = childNode.getString("display_url")

                            childModel.thumbnailUrl = childNode.getJSONArray("display_resources").getJSONObject(0).getString("src")
                            feedNodeModel.feedNodeModel!!.add(childModel)
                        }
                    }

                    // A node is added only after all its fields and children parse; a throw
                    // part-way leaves it out and ends the loop.
                    feedModel.feedItems!!.add(feedNodeModel)
                }
            } catch (e: Exception) {
                // Parse errors are only printed; the caller sees the partial model.
                println(e)
            }

        } catch (e: Exception) {
           println(e)
        }
        // feedModel is assigned first inside the try, so it is non-null here unless the FeedModel
        // constructor itself threw.
        return feedModel!!
    }

    /**
     * Returns the response body on HTTP 200, the sentinel "NOINTERNET" when the connectivity check
     * fails, and null for any other status or error.
     */
    private fun generateHttpUrlConnection(baseUrl: String): String? {
        try {

            if (!isInternetAvailable()) {
                if (context is Activity)
                    // The Toast goes through runOnUiThread so it shows on the UI thread; a context
                    // that is not an Activity gets no message.
                    context.runOnUiThread { Toast.makeText(context, "Internet is not available", Toast.LENGTH_SHORT).show() }
                return "NOINTERNET"
            }

            val url = URL(baseUrl)
            val httpUrlConnection = url.openConnection() as HttpURLConnection
            httpUrlConnection.setRequestMethod("GET")
            // Only gzip is asked for, as buildResultString decodes no other encoding.
            httpUrlConnection.setRequestProperty("accept-encoding", "gzip")
            httpUrlConnection.setRequestProperty("x-ig-capabilities", "3w==")
            httpUrlConnection.setRequestProperty("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6")
            httpUrlConnection.setRequestProperty("User-Agent", "Instagram 128.0.0.19.128 (Linux; Android 8.0; ANE-LX1 Build/HUAWEIANE-LX1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.109 Mobile Safari/537.36")
            httpUrlConnection.setRequestProperty("Accept", "*/*")
            httpUrlConnection.setRequestProperty("Referer", "https://www.instagram.com/")
            httpUrlConnection.setRequestProperty("authority", "i.instagram.com/")
            // The session is sent as a Cookie header built from the two values InstaExtraHelper
            // returns.
            val cookie = "ds_user_id="+  InstaExtraHelper.getDs_userId() + "; sessionid="+ InstaExtraHelper.getSessionid() +";"
            httpUrlConnection.setRequestProperty("Cookie", cookie)
            // Reading responseCode is what actually sends the request; any other status throws,
            // and the catch below turns that into a null return.
            if (httpUrlConnection.responseCode == 200) {
                return buildResultString(httpUrlConnection)
            } else {
                throw Exception("NOT_OK-" + httpUrlConnection.responseMessage)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            println(e)
        }

        return null
    }

    private fun isInternetAvailable(): Boolean {
        try {
            val address = InetAddress.getByName("google.com")
            // An InetAddress never equals a String, so this returns true whenever the DNS lookup
            // succeeds, and false only when it throws.
            return !address.equals("")
        } catch (e: Exception) {
            // ignored
        }

        return false
    }

    @Throws(Exception::class)
    fun buildResultString(httpconn: HttpURLConnection): String? {
        var stream = BufferedReader(InputStreamReader(httpconn.inputStream))
        // The exact Content-Encoding "gzip" switches to a GZIPInputStream over the same input
        // stream; any other encoding is read as plain text.
        if ("gzip" == httpconn.contentEncoding) {
            stream = BufferedReader(InputStreamReader(GZIPInputStream(httpconn.inputStream)))
        }
        val buffer = StringBuffer()
        var line: String? = ""
        // The run block assigns the next line and yields it, so the loop ends at the first null,
        // which marks end of stream.
        while (run {
                line = stream.readLine()
                line
            } != null) {
            buffer.append(line)
        }
        stream.close()
        return buffer.toString()
    }
}
