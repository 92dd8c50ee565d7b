package br.com.brisatia.ubookapp.ui.kids.activity

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import br.com.brisatia.ubookapp.R

/**
 * The kids "my list" screen, opened from the kids home. Its fragment, KidsMainMyProductListFragment
 * (tabs of KidsMyProductListFragment), is not in the build yet (it waits for MyProductListFragment):
 * until then this host is empty.
 */
class KidsMyProductListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.fragment_placeholder })
    }
}
