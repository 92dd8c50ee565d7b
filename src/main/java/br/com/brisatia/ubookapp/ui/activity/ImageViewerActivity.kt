/*
 * Shows one picture, given as a URL extra, fitted into a black full-screen view. The whole view
 * closes the screen when tapped.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import br.com.brisatia.ubookapp.R
import coil.load

/**
 * A picture on the whole screen (a news image); a tap closes it.
 */
class ImageViewerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val image = ImageView(this).apply {
            id = R.id.ivImage
            setBackgroundColor(Color.BLACK)
            scaleType = ImageView.ScaleType.FIT_CENTER
            // The description states what a tap does, since a tap anywhere finishes the activity.
            contentDescription = getString(R.string.image_viewer_close)
            setOnClickListener { finish() }
        }
        setContentView(image)
        // Coil loads the picture asynchronously; a missing URL or a failed load leaves the
        // placeholder drawable on screen.
        image.load(intent.getStringExtra(URL)) {
            placeholder(R.drawable.news_placeholder)
            error(R.drawable.news_placeholder)
        }
    }

    companion object {
        private const val URL = "URL"

        fun newIntent(context: Context?, url: String): Intent = Intent(context, ImageViewerActivity::class.java).putExtra(URL, url)
    }
}
