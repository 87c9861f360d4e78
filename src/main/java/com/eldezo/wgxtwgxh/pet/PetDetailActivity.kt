/*
 * Queries the pet named by the "petName" extra through ApiClient(2) with the stored "appkey". It
 * then fills the name, the picture and a description built from nation, life, price and desc, one
 * per line. A non-zero status or a missing result shows the server message, and any exception
 * shows a network error toast.
 */
package com.eldezo.wgxtwgxh.pet

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.common.util.PrefsUtil
import app.common.util.ToastUtils
import com.app.ui.base.BaseActivity
import com.bumptech.glide.Glide
import com.zs.scan.turing.R
import endpoint.ApiClient
import kotlinx.coroutines.launch

/** One pet, looked up by the "petName" extra: name, picture and text. */
class PetDetailActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_pet_detail

    override fun initData() {
        lifecycleScope.launch {
            try {
                val bean = ApiClient(2).getService().queryPetByName(PrefsUtil.getString("appkey"), intent.getStringExtra("petName") ?: "")
                val pet = bean.result
                // return@launch leaves the coroutine after the toast, so the views keep their
                // layout defaults.
                if (bean.status != 0 || pet == null) return@launch ToastUtils.show(bean.msg)
                findViewById<TextView>(R.id.tvPetName).text = pet.name
                Glide.with(this@PetDetailActivity).load(pet.pic).into(findViewById<ImageView>(R.id.ivPet))
                // listOfNotNull drops null fields, so a missing price leaves no empty line.
                findViewById<TextView>(R.id.tvPetDesc).text = listOfNotNull(pet.nation, pet.life, pet.price, pet.desc).joinToString("\n")
            } catch (e: Exception) {
                ToastUtils.show("当前网络错误，请检查网络")
            }
        }
    }
}
