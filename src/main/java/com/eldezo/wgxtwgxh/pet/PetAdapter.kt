/*
 * Binds each PetData into an item_pet row, showing its name and loading its picture with rounded
 * corners.
 */
package com.eldezo.wgxtwgxh.pet

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.petapp.app.R
import com.app.bean.PetData

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import uikit.helper.lib.DpUtils

class PetAdapter : BaseQuickAdapter<PetData, BaseViewHolder>(R.layout.item_pet) {
    override fun convert(holder: BaseViewHolder, item: PetData) {
        holder.setText(R.id.tvPetName, item.name)
        // The ivPet view in item_pet must be a TransformImageView, since getView casts it to that
        // type.
        val ivPet = holder.getView<TransformImageView>(R.id.ivPet)
        // Round all corners of the pet picture
        ivPet.setTransformation(RoundedCornersTransformation(15, 0, RoundedCornersTransformation.CornerType.ALL))
        // Passes 80 dp, converted to pixels for the screen density, along with the picture.
        ivPet.loadImage(item.pic, DpUtils.dpToPx(80f))
    }
}
