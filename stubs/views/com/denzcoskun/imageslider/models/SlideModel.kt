// Stand-in for the com.denzcoskun ImageSlider library's slide model (JitPack only, can't be had
// here): one slide's image URL.
package com.denzcoskun.imageslider.models

class SlideModel(val imageUrl: String?)
