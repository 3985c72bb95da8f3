/*
 * Overrides the result hook with an empty body, so the superclass's handling never runs.
 */
package com.eltetix.tinker;

import com.krgame.tk.lib.service.DefaultTinkerResultService;
import com.krgame.tk.lib.service.PatchResult;

public class KuroTinkerResultService extends DefaultTinkerResultService {

    @Override
    public void onPatchResult(final PatchResult result) {
    }
}
