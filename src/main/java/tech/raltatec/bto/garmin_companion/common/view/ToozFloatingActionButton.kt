/*
 * Renders a clickable card with an optional icon, card text and title underneath, and routes every
 * click on the view to that card. The layout is inflated into the view itself, and the optional
 * XML attributes are applied once at construction. enable() switches between a normal look and a
 * grey look, and adds or removes the click listener to match. A non-null listener must be set
 * before enable(true) has anything to restore.
 */
package tech.raltatec.bto.garmin_companion.common.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import tech.raltatec.bto.garmin_companion.R
import tech.raltatec.bto.garmin_companion.common.gone
import tech.raltatec.bto.garmin_companion.common.toPX
import tech.raltatec.bto.garmin_companion.common.setTextColorResource
import tech.raltatec.bto.garmin_companion.common.visible

class ToozFloatingActionButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val cardView: CardView
    private val cardImageView: ImageView
    private val cardTextView: TextView
    private val titleTextView: TextView

    /**
     * Holds the last non-null listener so that enable(false) and then enable(true) brings it back;
     * it stays null until a listener is set.
     */
    private var previousClickListener: OnClickListener? = null

    /**
     * This is a color resource id, not a color value: the title uses it as a resource, and the
     * icon tint resolves it through ContextCompat.
     */
    private val disabledColor: Int = R.color.tooz_floating_view_disabled_color

    init {
        // With attachToRoot set to true, v is this view itself, and the layout's children are
        // added under it.
        val v = LayoutInflater.from(context).inflate(R.layout.layout_tooz_floating_button, this, true)
        cardView = v.findViewById(R.id.card_view)
        cardImageView = v.findViewById(R.id.card_image_view)
        cardTextView = v.findViewById(R.id.card_text_view)
        titleTextView = v.findViewById(R.id.title_text_view)

        if (attrs != null) {
            val arr = context.obtainStyledAttributes(attrs, R.styleable.ToozFloatingActionButton)
            // A missing icon yields -1, which setIcon treats as "hide".
            val icon = arr.getResourceId(R.styleable.ToozFloatingActionButton_fabIcon, -1)
            val cardText = arr.getString(R.styleable.ToozFloatingActionButton_fabCardText)
            val title = arr.getString(R.styleable.ToozFloatingActionButton_fabTitle)
            val ovalize = arr.getBoolean(R.styleable.ToozFloatingActionButton_fabOvalize, false)
            // The values are copied into locals first, because the typed array cannot be read
            // after it is recycled.
            arr.recycle()

            setCardText(cardText)
            setTitle(title)
            setIcon(icon)
            if (ovalize) ovalize()
        }
    }

    fun setCardText(text: String?) {
        if (text == null) cardTextView.gone()
        else cardTextView.text = text
    }

    fun setTitle(text: String?) {
        if (text == null) titleTextView.gone()
        else titleTextView.text = text
    }

    fun setIcon(icon: Int) {
        if (icon != -1) {
            cardImageView.visible()
            cardImageView.setImageResource(icon)
        } else {
            cardImageView.gone()
        }
    }

    fun ovalize() {
        // Widen the card once it has been laid out
        cardView.post {
            val layoutParams = cardView.layoutParams
            layoutParams.width = 80.toPX
            cardView.layoutParams = layoutParams
        }
    }

    fun enable(enable: Boolean) {
        // On disable the card's listener is cleared, but previousClickListener survives because
        // the override below ignores null.
        setOnClickListener(if (enable) previousClickListener else null)
        if (enable) {
            titleTextView.setTextColorResource(R.color.tooz_floating_view_text_color)
            cardImageView.clearColorFilter()
            cardView.isClickable = true
            cardView.isFocusable = true
        } else {
            titleTextView.setTextColorResource(disabledColor)
            // SRC_IN replaces the colour of every drawn pixel of the icon with the disabled colour
            // and keeps the icon's alpha, so its shape stays visible.
            cardImageView.setColorFilter(
                ContextCompat.getColor(context, disabledColor), PorterDuff.Mode.SRC_IN
            )
            cardView.isClickable = false
            cardView.isFocusable = false

        }
    }

    /**
     * Listeners set on this FrameLayout are passed to the inner card, so only the card area
     * responds to taps.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        if (l != null) previousClickListener = l
        cardView.setOnClickListener(l)
    }



}
