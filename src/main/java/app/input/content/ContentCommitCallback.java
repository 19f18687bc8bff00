package app.input.content;

import android.os.Bundle;

import content.Resource;

public interface ContentCommitCallback {
    /**
     * Returns true to consume the commit. The resource may be null.
     */
    boolean onCommitContent(Resource resource, int i, Bundle bundle);
}
