// Replaces the view accessors the retired kotlin-android-extensions plugin generated for
// layout/activity_photo_detail (used by PhotoDetailActivity): one property per view id.
package kotlinx.android.synthetic.main.activity_photo_detail

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.zs.scan.turing.R

/**
 * Each access calls findViewById, where the plugin's accessors cached views per activity.
 */
val Activity.rl_top: View get() = findViewById(R.id.rl_top)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.tv_left: TextView get() = findViewById(R.id.tv_left)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.tv_right: TextView get() = findViewById(R.id.tv_right)
val Activity.rly_photo: NestedScrollView get() = findViewById(R.id.rly_photo)
val Activity.ry_photo: RecyclerView get() = findViewById(R.id.ry_photo)
val Activity.ry_photo_choose: RecyclerView get() = findViewById(R.id.ry_photo_choose)
val Activity.ly_buttom: LinearLayout get() = findViewById(R.id.ly_buttom)
val Activity.tv_edit: TextView get() = findViewById(R.id.tv_edit)
val Activity.tv_add: TextView get() = findViewById(R.id.tv_add)
val Activity.tv_share: TextView get() = findViewById(R.id.tv_share)
val Activity.tv_delete: TextView get() = findViewById(R.id.tv_delete)
val Activity.fl_container_complte: FrameLayout get() = findViewById(R.id.fl_container_complte)
