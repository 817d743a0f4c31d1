/*
 * Shows text one character at a time: typeText clears the view and schedules TypingTask, which
 * then reposts itself on the view's Handler until the whole text is shown.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

public class TypewriterView extends TextView {

    private CharSequence pendingText;
    private int charIndex;
    private Runnable typingTask = new TypingTask();
    /**
     * Wait before each character, the first included; setCharacterDelay affects posts made after
     * it.
     */
    private long characterDelay = 500; // ms
    private Handler handler;

    public TypewriterView(Context context) {
        super(context);
        // A Handler made this way runs its tasks on the creating thread's Looper.
        handler = new Handler();
    }

    public void typeText(CharSequence text) {
        pendingText = text;
        charIndex = 0;
        setText("");
        // Removing a pending tick keeps an earlier text from typing into the new one.
        handler.removeCallbacks(typingTask);
        handler.postDelayed(typingTask, characterDelay);
    }

    public void setCharacterDelay(long characterDelay) {
        this.characterDelay = characterDelay;
    }

    class TypingTask implements Runnable {

        @Override
        public void run() {
            // Each tick shows one more character and posts the next, one every characterDelay ms,
            // until the whole text shows.
            if (charIndex < pendingText.length()) {
                // The end index is exclusive, so "abc" shows "a", "ab", then "abc".
                setText(pendingText.subSequence(0, ++charIndex));
                handler.postDelayed(typingTask, characterDelay);
            }
        }
    }
}
