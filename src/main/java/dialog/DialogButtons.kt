/*
 * Button sets ConfirmDialog can show: one OK, or Yes and No.
 */
package dialog

enum class DialogButtons { OK, YES_NO }
