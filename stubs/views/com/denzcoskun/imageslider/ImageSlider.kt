// Stand-in for the com.denzcoskun ImageSlider view (JitPack only, can't be had here): shows one
// slide at a time, loaded with Glide; a tap moves on to the next slide.
package com.denzcoskun.imageslider

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.denzcoskun.imageslider.models.SlideModel

class ImageSlider(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private var slides: List<SlideModel> = emptyList()
    private var currentSlide = 0

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setOnClickListener { if (slides.isNotEmpty()) showSlide((currentSlide + 1) % slides.size) }
    }

    fun setImageList(imageList: List<SlideModel>) {
        slides = ArrayList(imageList)
        if (slides.isNotEmpty()) showSlide(0)
    }

    private fun showSlide(index: Int) {
        currentSlide = index
        Glide.with(this).load(slides[index].imageUrl).into(imageView)
    }
}
