package imageutil.lib.lib.lib

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/** Glide's rounded-corner transformation (glide-transformations) under the name PetAdapter imports. */
class ActivityNavigator(radius: Int, margin: Int, cornerType: ActivityNavigator.CornerType) :
    RoundedCornersTransformation(radius, margin, RoundedCornersTransformation.CornerType.valueOf(cornerType.name)) {
    enum class CornerType { ALL }
}
