package kotlinx.android.synthetic.main.fragment_wallpaper

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.zm.module.wallpaper.R
import java.util.Optional

// The view accessors that Kotlin Android Extensions makes for layout fragment_wallpaper: the view of
// that id in the fragment's view, null while there is none. Like the generated ones their type is a
// platform type (from Optional.orElse), so callers may use them with or without a null check.
val Fragment.tabs get() = Optional.ofNullable<XTabLayout>(view?.findViewById(R.id.tabs)).orElse(null)
val Fragment.viewpager get() = Optional.ofNullable<ViewPager>(view?.findViewById(R.id.viewpager)).orElse(null)
