/*
 * Builds the list of story backgrounds offered for a product and, once one is picked, prepares the
 * files and the Intent that hand them to the Facebook or Instagram story composer. onLoadNewData
 * fills listData from the product's cover colour and from fixed image and video resources, and the
 * UI keeps its choice in selectedIndex. onSharePressed copies the chosen background into a shared
 * temp folder and, for some product types, downloads the cover as a sticker. It turns those files
 * into FileProvider URIs readable by the target app and publishes the finished Intent through
 * sharingData. The background files reuse fixed names in that folder, so each share overwrites the
 * files from the previous one.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels

import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider

import br.com.brisatia.ubookapp.BuildConfig
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ShareSocialNetwork
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.ShareStoryItem
import br.com.brisatia.ubookapp.model.ShareStoryItem.ShareStoryItemType
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.ColorUtil
import br.com.brisatia.ubookapp.utils.ResourceUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.io.FileHelper
import com.brisatia.util.Logger

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

class ShareStoryForProductViewModel : BaseViewModel() {
    /**
     * Index into listData of the chosen background; it starts at 0, which is the colour item
     * whenever one was added.
     */
    val selectedIndex: MutableStateFlow<Int>  by lazy { MutableStateFlow(0) }
    val listData: MutableStateFlow<ArrayList<ShareStoryItem>>  by lazy { MutableStateFlow(ArrayList<ShareStoryItem>()) }
    /**
     * Starts at LOAD_START; each onSharePressed call resets it to LOAD_START and ends with
     * LOAD_SUCCESS or LOAD_ERROR, each carrying an Intent.
     */
    val sharingData: MutableStateFlow<ShareStoryForProductSharingData>  by lazy { MutableStateFlow(
        ShareStoryForProductSharingData(ViewModelDataStatusEnum.LOAD_START)) }

    /**
     * Both must be set before onLoadNewData or onSharePressed runs; reading either one unset
     * throws UninitializedPropertyAccessException.
     */
    lateinit var product: Product
    lateinit var socialNetwork: ShareSocialNetwork

    override fun needLoadNewData(): Boolean {
        return true
    }

    /**
     * Rebuilds the list from scratch: an optional gradient item made from the cover colour, then
     * three image and three video backgrounds, giving seven items, or six when the colour item is
     * skipped.
     */
    override fun onLoadNewData() {
        super.onLoadNewData()

        val list = ArrayList<ShareStoryItem>()

        //Fundo de cor padrão (cor mais comum da capa do produto)
        var mostCommonColor = product.mostCommonColor

        // A missing or empty colour falls back to black, so darkenColorAsHex always receives a
        // value.
        if(mostCommonColor.isNullOrEmpty()) {
            mostCommonColor = "#000000"
        }

        val topColor = ColorUtil.darkenColorAsHex(mostCommonColor, 70f)
        // An empty result from the darkening is treated as black as well.
        val topColorFinal = if (topColor.isNotEmpty()) topColor else "#000000"

        // The colour item holds two stops, the cover colour first and the darker one second, and
        // is dropped when both strings are equal; e.g. a null colour becomes "#000000", and if
        // darkening also yields "#000000", the list starts with the first image instead.
        if (mostCommonColor != topColorFinal) {
            list.add(ShareStoryItem(ShareStoryItemType.COLOR, "", "", arrayListOf(mostCommonColor, topColorFinal)))
        }

        //Fundos de imagens padrão
        list.add(ShareStoryItem(ShareStoryItemType.IMAGE, "share_story_for_product_background_1" , "", ArrayList()))
        list.add(ShareStoryItem(ShareStoryItemType.IMAGE, "share_story_for_product_background_2" , "", ArrayList()))
        list.add(ShareStoryItem(ShareStoryItemType.IMAGE, "share_story_for_product_background_3" , "", ArrayList()))

        //Fundos de vídeos padrão
        list.add(ShareStoryItem(ShareStoryItemType.VIDEO, "share_story_for_product_video_background_1" , "share_story_for_product_video_1.mp4", ArrayList()))
        list.add(ShareStoryItem(ShareStoryItemType.VIDEO, "share_story_for_product_video_background_2" , "share_story_for_product_video_2.mp4", ArrayList()))
        list.add(ShareStoryItem(ShareStoryItemType.VIDEO, "share_story_for_product_video_background_3" , "share_story_for_product_video_3.mp4", ArrayList()))

        // The list is published before the load state changes, so an observer that reacts to
        // LOADED already finds it.
        listData.value = list

        setRemoteDataLoadState(LoadStateEnum.LOADED)
    }

    fun setSelectedIndex(value: Int) {
        selectedIndex.value = value
    }

    /**
     * Resets the state to LOAD_START, then does file and network work on IO and publishes the
     * result on Main. Failures end as LOAD_ERROR with an empty Intent.
     */
    fun onSharePressed(item: ShareStoryItem) {
        sharingData.value = ShareStoryForProductSharingData(ViewModelDataStatusEnum.LOAD_START)

        launch (Dispatchers.IO) {
            // Only IMAGE items take the image path; every other type, COLOR included, goes through
            // saveBackgroundVideoAsset.
            val isSaveSuccess = if (item.type == ShareStoryItemType.IMAGE) {
                saveBackgroundImageAsset(item)
            }
            else {
                saveBackgroundVideoAsset(item)
            }

            if(!isSaveSuccess) {
                withContext(Dispatchers.Main) {
                    // Error states carry an empty Intent rather than null.
                    sharingData.value = ShareStoryForProductSharingData(ViewModelDataStatusEnum.LOAD_ERROR, intent = Intent())
                }
                return@launch
            }

            val sticker: File

            // Only podcast and actions products get the downloaded cover as a sticker; sticker
            // names the same path that saveImageAsset writes to, because both build it from the
            // same URL.
            if (ProductHelper.isPodcastType(product) || ProductHelper.isActionsType(product)) {
                sticker = getImageAssetFile()
                val assetSuccess = saveImageAsset()
                if(!assetSuccess) {
                    withContext(Dispatchers.Main) {
                        sharingData.value = ShareStoryForProductSharingData(ViewModelDataStatusEnum.LOAD_ERROR, intent = Intent())
                    }
                    return@launch
                }
            }
            else {
                // Other products share the background alone; the check below yields a null sticker
                // URI whenever this path is not a regular file.
                sticker = File("only_background")
            }

            // Both paths are computed, but only the one matching item.type becomes a URI.
            val backgroundImageAssetFile = getBackgroundImageAssetFile()
            val backgroundVideoAssetFile = getBackgroundVideoAssetFile()
            val stickerAssetUri: Uri?
            val backgroundAssetUri: Uri
            var mediaType: String

            if (sticker.isFile) {
                stickerAssetUri = getProviderFileUri(sticker)
                grantPermission(stickerAssetUri)
            }
            else {
                stickerAssetUri = null
            }

            // The background is set as the Intent's data with a wildcard MIME type of its kind.
            if(item.type == ShareStoryItemType.IMAGE) {
                backgroundAssetUri = getProviderFileUri(backgroundImageAssetFile)
                grantPermission(backgroundAssetUri)
                mediaType = "image/*"
            }
            else {
                backgroundAssetUri = getProviderFileUri(backgroundVideoAssetFile)
                grantPermission(backgroundAssetUri)
                mediaType = "video/*"
            }

            val intent = Intent(getIntentName())
            intent.setDataAndType(backgroundAssetUri, mediaType)

            // Instagram reads the sticker from an extra and the background from the data; the
            // other branch, reached only for Facebook, also repeats the background in an extra and
            // adds the app id and a fresh random attribution id for each share.
            if(socialNetwork == ShareSocialNetwork.INSTAGRAM) {
                intent.putExtra("interactive_asset_uri", stickerAssetUri)
            }
            else {
                intent.putExtra("com.facebook.platform.extra.ATTRIBUTION_ID", UUID.randomUUID().toString())
                intent.putExtra("com.facebook.platform.extra.APPLICATION_ID", BuildConfig.FB_APP_ID.toString())
                intent.putExtra("com.facebook.platform.extra.BACKGROUND_ASSET", backgroundAssetUri)
                intent.putExtra("com.facebook.platform.extra.INTERACTIVE_ASSET_URI", stickerAssetUri)
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Besides the per-URI grants made above, this flag lets the activity that receives the
            // Intent read its data URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            withContext(Dispatchers.Main) {
                sharingData.value = ShareStoryForProductSharingData(ViewModelDataStatusEnum.LOAD_SUCCESS, intent = intent)
            }
        }
    }

    /**
     * The when needs no else branch, which means ShareSocialNetwork has only these two values; a
     * new value must be handled here before this compiles.
     */
    private fun getIntentName(): String {
        return when(socialNetwork) {
            ShareSocialNetwork.FACEBOOK -> "com.facebook.stories.ADD_TO_STORY"
            ShareSocialNetwork.INSTAGRAM -> "com.instagram.share.ADD_TO_STORY"
        }
    }

    /**
     * Downloads the cover with a blocking OkHttp call, so it must run off the main thread, as
     * onSharePressed does on IO. It returns true only when a body was streamed into the file; a
     * non-2xx response returns false without logging, and any exception is logged and also gives
     * false.
     */
    private fun saveImageAsset(): Boolean {
        try {

            val isPodcast = ProductHelper.isPodcastType(product)
            // imageSize.dp.value is simply imageSize as a float, so a value of 400 requests 400 by
            // 400 for a podcast and 400 by 600 otherwise.
            val imageSize = Kite.integer[R.integer.cover_image_size_final_url_for_share_story_for_product]

            val imageUrl = AppUtil.getImageUrlFromNameAndSize(
                product.catalogId,
                product.catalogType,
                product.coverImage,
                imageSize.dp.value.toInt(),
                if (isPodcast) imageSize.dp.value.toInt() else (imageSize.dp.value * 1.5).toInt()
            )

            val request = Request.Builder().url(imageUrl).build()
            val response = OkHttpClient.Builder().build().newCall(request).execute()

           if (response.isSuccessful) {
                FileHelper.createDir(EnvironmentHelper.getTempFilePath("share-to-story"))

                val currentFile = getImageAssetFile()

                // Any earlier download at this path is deleted before the new one is written.
                FileHelper.removeFile(currentFile.absolutePath)

                response.body?.let { body ->
                    val inputStream: InputStream = body.byteStream()
                    val output = FileOutputStream(currentFile)

                    // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                    val buffer = ByteArray(4 * 1024)

                    var read: Int
                    read = inputStream.read(buffer)

                    while (read != -1) {
                        output.write(buffer, 0, read)
                        read = inputStream.read(buffer)
                    }

                    output.flush()
                    output.close()

                    return true
                }

               Logger.e("[ShareStoryForProductViewModel : saveImageAsset] Image file body is empty")
                return false
            }
        } catch (e: Exception) {
            Logger.e("[ShareStoryForProductViewModel : saveImageAsset] Error when download image: ${e.message}")
        }

        return false
    }

    /**
     * Resolves the item's drawable name to a resource id at runtime, decodes it, and writes it as
     * a PNG at quality 100 to bg-asset-image.png; any exception gives false without logging.
     */
    private fun saveBackgroundImageAsset(item: ShareStoryItem): Boolean {
        try {
            val res: Resources = Application.instance.resources
            val resId = res.getIdentifier(item.image, "drawable", Application.instance.packageName)

            val bitmap = BitmapFactory.decodeResource(Application.instance.resources, resId)

            // The temp folder is created before the file inside it is written.
            FileHelper.createDir(EnvironmentHelper.getTempFilePath("share-to-story"))

            val file = getBackgroundImageAssetFile()

            ResourceUtil.saveBitmapToFile(file, bitmap, Bitmap.CompressFormat.PNG, 100)

            return true

        } catch (e: Exception) {

            return false
        }
    }

    /**
     * Copies the named mp4 from the app's share-story assets folder to video.mp4 in the temp
     * folder; any exception returns false.
     */
    private fun saveBackgroundVideoAsset(item: ShareStoryItem): Boolean {
        try {
            val videoAsset = FileHelper.join("share-story", item.video)

            ResourceUtil.copyAssetFile(
                Application.instance,
                videoAsset,
                getBackgroundVideoAssetFile().absolutePath
            )

            return true
        }
        catch (e: Exception) {

            return false
        }
    }

    /**
     * Repeats the URL computation from saveImageAsset so that the extension, and with it the file
     * name, matches what was downloaded; the extension is appended directly after "asset-image".
     */
    private fun getImageAssetFile(): File {
        val isPodcast = ProductHelper.isPodcastType(product)
        val imageSize = Kite.integer[R.integer.cover_image_size_final_url_for_share_story_for_product]

        val imageUrl = AppUtil.getImageUrlFromNameAndSize(
            product.catalogId,
            product.catalogType,
            product.coverImage,
            imageSize.dp.value.toInt(),
            if (isPodcast) imageSize.dp.value.toInt() else (imageSize.dp.value * 1.5).toInt()
        )

        val ext = FileHelper.getExtension(imageUrl)
        val tempPath = EnvironmentHelper.getTempFilePath("share-to-story")
        val tempImagePath = FileHelper.join(tempPath, "asset-image$ext")

        return File(tempImagePath)
    }

    /**
     * The name is fixed, so every image share overwrites the previous background; the video file
     * below works the same way.
     */
    private fun getBackgroundImageAssetFile(): File {
        val tempPath = EnvironmentHelper.getTempFilePath("share-to-story")

        return File(tempPath, "bg-asset-image.png")
    }

    private fun getBackgroundVideoAssetFile(): File {
        val tempPath = EnvironmentHelper.getTempFilePath("share-to-story")

        return File(tempPath, "video.mp4")
    }

    /**
     * FileProvider throws IllegalArgumentException if the file lies outside the paths configured
     * for this authority.
     */
    private fun getProviderFileUri(file: File): Uri {
        return FileProvider.getUriForFile(Application.instance, "br.com.brisatia.ubooknews.fileprovider", file)
    }

    /**
     * Grants read access only to the app package of the selected network; a null URI, as for a
     * missing sticker, grants nothing.
     */
    private fun grantPermission(uri: Uri?) {
        if(uri != null) {
            if(socialNetwork == ShareSocialNetwork.FACEBOOK) {
                Application.instance.grantUriPermission(
                    "com.facebook.katana",
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
            else if(socialNetwork == ShareSocialNetwork.INSTAGRAM) {
                Application.instance.grantUriPermission(
                    "com.instagram.android",
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
        }
    }
}
