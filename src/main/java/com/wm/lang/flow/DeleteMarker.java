package com.wm.lang.flow;

/**
 * Stands in the place of a pipeline entry marked for deletion.
 */
class DeleteMarker {
}
