package com.pririvik.playeryoutube.gui.gadget;

/**
 * Told when the draggable panel is maximized, minimized, or dragged off to the left (close) or
 * to the right (dismiss).
 */
public interface DraggableListener {
	void onMaximize();

	void onMinimize();

	void onClose();

	void onDismiss();
}
