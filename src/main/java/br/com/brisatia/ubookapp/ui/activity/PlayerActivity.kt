package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import br.com.brisatia.ubookapp.R

/**
 * The player screen. Opened with newIntent(context, listId) (the list the playing item belongs
 * to) or with a plain intent (list 0).
 */
class PlayerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.fragment_placeholder })
    }

    companion object {
        fun newIntent(context: Context, listId: Long): Intent =
            Intent(context, PlayerActivity::class.java).putExtra("listId", listId)
    }
}
