/*
 * An EditText that tells the keyboard it accepts PNG and GIF content and passes each committed
 * item to a ResponseHandler callback.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.lanralin.snapmobileandroid.objects.ResponseHandler;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.inputmethod.InputConnectionCompat;

public class RichContentEditText extends AppCompatEditText
{
    /**
     * Must be set before the keyboard commits content, because the wrapper calls it without a null
     * check.
     */
    public ResponseHandler callback;

    public RichContentEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setCallback(ResponseHandler callback)
    {
        this.callback = callback;
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo editorInfo)
    {
        final InputConnection ic = super.onCreateInputConnection(editorInfo);
        // Assigned after super has filled editorInfo, so these two MIME types are the rich content
        // the keyboard may offer.
        editorInfo.contentMimeTypes = new String[] {
                "image/png",
                "image/gif"};

        return InputConnectionCompat.createWrapper(ic, editorInfo, (info, flags, opts) -> {
            // The committed content goes to the callback, which reads it from its URI.
            callback.handle(info);
            // Returning true tells the input method that the content was consumed.
            return true;
        });
    }
}
