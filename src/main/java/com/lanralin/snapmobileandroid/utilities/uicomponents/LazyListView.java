/*
 * A RecyclerView that remembers its adapter and a fragmentType code and uses them to add or remove
 * a loading row. notifyAppear and notifyDisappear cast the adapter to the type that the code
 * selects and call its remove or add method; a wrong type or a missing adapter only prints a stack
 * trace. A ScrollListener built with this view is attached at construction. The isLoading flag is
 * static, and stopLoading clears it and then refreshes the adapter.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import app.decor.ScrollListener;

import app.queue.QueueDetailsAdapter;
import app.queue.QueueAdapter;
import app.queue.QueueFragment;

import app.adapters.CallHistoryAdapter;
import app.adapters.MessageListAdapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;


import app.dialer.ViewRefreshable;

public class LazyListView extends RecyclerView
{
    public boolean isDragging = false;
    public boolean isFlinging = false;
    public final boolean isEnabled = true;
    public ViewRefreshable listener;
    public RecyclerView.Adapter currentAdapter;
    public int fragmentType;
    /**
     * Static, so one flag is shared by every LazyListView instance.
     */
    public static boolean isLoading;


    public LazyListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Registered once per instance; the listener is handed this view.
        addOnScrollListener(new ScrollListener(4,this));

    }

    /**
     * Clears the shared flag, then notifyDataSetChanged rebinds every visible row; the refresh is
     * skipped when no adapter has been set.
     */
    public final void stopLoading(){
        isLoading = false;
        if(currentAdapter!=null){
            currentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Codes 0, 2, 3 and 5 remove the loading item from the matching adapter type; codes 1 and 4
     * leave the adapter unchanged, and any other code does nothing. For example, code 2 with a
     * CallHistoryAdapter makes the cast throw, the exception is printed, and no row changes.
     */
    public final void notifyAppear(){
        try {
            // fragmentType is 0 until setFragmentType is called.
            switch(fragmentType){
                case 0:
                    CallHistoryAdapter chc = (CallHistoryAdapter) currentAdapter;
                    if(chc!=null) {
                        chc.removeLoadingItem();
                    }
                    break;
                case 1:
                    MessageListAdapter mf = (MessageListAdapter) currentAdapter;
                    break;
                case 2:
                    QueueAdapter m = (QueueAdapter) currentAdapter;
                    if(m!=null) {
                        m.removeLoadingItem();
                    }
                    break;
                case 3:
                    QueueFragment lc = (QueueFragment) currentAdapter;
                    if(lc!=null) {
                        lc.removeLoadingItem();
                    }
                    break;
                case 4:
                    // Throws when no adapter is set, and the catch below prints it.
                    java.util.Objects.requireNonNull(currentAdapter);
                    break;
                case 5:
                    QueueDetailsAdapter dc = (QueueDetailsAdapter) currentAdapter;
                    if(dc!=null) {
                        dc.removeLoadingItem();
                    }
                    break;

            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The same code-to-adapter mapping as notifyAppear, but each matching adapter gets a loading
     * item added instead.
     */
    public final void notifyDisappear(){
        try {
            switch(fragmentType){
                case 0:
                    CallHistoryAdapter chc = (CallHistoryAdapter) currentAdapter;
                    if(chc!=null) {
                        chc.addLoadingItem();
                    }
                    break;
                case 1:
                    MessageListAdapter mf = (MessageListAdapter) currentAdapter;
                    break;
                case 2:
                    QueueAdapter m = (QueueAdapter) currentAdapter;
                    if(m!=null) {
                        m.addLoadingItem();
                    }
                    break;
                case 3:
                    QueueFragment lc = (QueueFragment) currentAdapter;
                    if(lc!=null) {
                        lc.addLoadingItem();
                    }
                    break;
                case 4:
                    java.util.Objects.requireNonNull(currentAdapter);
                    break;
                case 5:
                    QueueDetailsAdapter dc = (QueueDetailsAdapter) currentAdapter;
                    if(dc!=null) {
                        dc.addLoadingItem();
                    }
                    break;

            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Calling super first and then recording the adapter keeps currentAdapter equal to what
        // the view displays, including null.
        super.setAdapter(adapter);
        currentAdapter = adapter;
    }

    public void setFragmentType(int type){
        fragmentType = type;
    }

    public void setListener(ViewRefreshable s){
        listener = s;
    }
}
