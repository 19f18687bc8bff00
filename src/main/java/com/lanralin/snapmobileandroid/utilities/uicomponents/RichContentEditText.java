package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.bumptech.glide.c_2;
import com.google.gson.internal.bind.h_2;
import com.lanralin.snapmobileandroid.objects.ResponseHandler;

import app.ui.ThemedEditText;

public class RichContentEditText extends ThemedEditText
{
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
        // Sets the content types the keyboard may commit, in addition to text, to PNG and GIF.
        editorInfo.contentMimeTypes = new String[] {
                "image/png",
                "image/gif"};

        // Wraps the connection so committed content is handled through this view; the setting
        // above must come first.
        return c_2.j(ic, editorInfo, new h_2(15, this));
    }
}
