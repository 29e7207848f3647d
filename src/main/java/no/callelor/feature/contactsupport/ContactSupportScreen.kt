/*
 * Shows a support-request form and turns each user interaction into a ContactSupportAction that is
 * forwarded to ContactSupportViewModel.send. The view model's state is collected, and inside
 * StateScreen its data model supplies the labels, field descriptions, attachment list and error
 * text. Typed text lives in three saveable local states seeded from the model and goes back to the
 * view model only when Send is built on submit. A saveable pickerOpen flag is raised just before
 * the attachment picker launches and lowered by the picker's result or dismissal callbacks; while
 * it is raised, the text fields are read-only and every button is disabled.
 */
package no.callelor.feature.contactsupport

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import no.callelor.core.ui.components.dimens.contentSpacing
import no.callelor.core.ui.components.textfield.FormTextField
import no.callelor.core.ui.components.topbar.TopBar
import no.callelor.core.ui.components.util.collectState
import no.callelor.core.ui.components.util.verticalScrollbar
import no.callelor.core.ui.components.widget.button.primary.PrimaryButton
import no.callelor.core.ui.components.widget.state.LoadingScreen
import no.callelor.core.ui.components.widget.state.StateScreen
import no.callelor.feature.contactsupport.attachment.OpenableAttachment
import no.callelor.feature.contactsupport.attachment.rememberPickAttachments
import no.callelor.feature.contactsupport.state.AddAttachments
import no.callelor.feature.contactsupport.state.Attachment
import no.callelor.feature.contactsupport.state.ContactSupportAction
import no.callelor.feature.contactsupport.state.ContactSupportUiModel
import no.callelor.feature.contactsupport.state.Dismiss
import no.callelor.feature.contactsupport.state.PickerFailed
import no.callelor.feature.contactsupport.state.RemoveAttachment
import no.callelor.feature.contactsupport.state.Send

/**
 * The sending flag only goes to TopBar and contentSpacing, while backgroundColor is shared by the
 * form, the loading screen and StateScreen.
 */
@Composable
fun ContactSupportContent(
    viewModel: ContactSupportViewModel,
    sending: Boolean,
    backgroundColor: Color = MaterialTheme.colorScheme.background
) {
    val screenState = collectState(viewModel.state).value
    // Every child callback receives this single lambda, so all actions reach the view model
    // through dispatchAction.
    val onSend: (ContactSupportAction) -> Unit = { action -> dispatchAction(viewModel, action) }
    StateScreen(screenState, backgroundColor = backgroundColor) {
        val model = screenState.data
        // The flag is saveable, so a picker that is open during a configuration change still locks
        // the form after recreation.
        val pickerOpen = rememberSaveable { rememberBooleanState() }
        // The picker reports through two paths: a list of selections, which may be empty, or a
        // dismissal, and both paths clear pickerOpen.
        val launchPicker = rememberPickAttachments(
            model.addAttachmentText,
            { list -> handleItemsSelected(pickerOpen, onSend, list) },
            { onDismiss(pickerOpen, onSend) }
        )
        // Without keys, rememberSaveable runs the seed only once, so later changes to
        // model.email.text do not overwrite what the user typed; the mobile and message states
        // behave the same way.
        val email = rememberSaveable { rememberEmailState(model) }
        val mobile = rememberSaveable { rememberMobileState(model) }
        val message = rememberSaveable { rememberMessageState(model) }
        val scrollState = rememberScrollState()

        // All remember calls come before this early return, so typed text and the picker flag stay
        // in the composition while the loading screen is shown.
        if (model.busy) {
            LoadingScreen(message = model.loadingMessage, backgroundColor = backgroundColor)
            return@StateScreen
        }

        // Fields and buttons are locked while the attachment picker is open.
        val disabled = pickerOpen.value
        Column(modifier = Modifier.background(backgroundColor).fillMaxSize()) {
            TopBar(
                title = model.title,
                sending = sending,
                onNavigationClick = { onCancel(onSend) }
            )
            Spacer(modifier = Modifier.height(contentSpacing(sending)))
            // weight(1f) lets this scrolling area take the height left under the top bar, and
            // imePadding keeps it clear of the keyboard.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .imePadding()
                    .verticalScroll(scrollState)
                    .verticalScrollbar(scrollState)
                    .padding(16.dp)
            ) {
                // Locking works by copying the field model with readOnly set, rather than by
                // changing the model the view model holds.
                FormTextField(model = model.email.copy(readOnly = disabled), value = email)
                Spacer(modifier = Modifier.height(16.dp))
                FormTextField(model = model.mobileNumber.copy(readOnly = disabled), value = mobile)
                Text(
                    text = model.provideDetails,
                    modifier = Modifier.padding(top = 16.dp, bottom = 8.dp)
                )
                // The fixed 300dp height together with an unlimited maxLines lets a long message
                // scroll inside its own field.
                FormTextField(
                    modifier = Modifier.height(300.dp),
                    model = model.message.copy(readOnly = disabled),
                    value = message,
                    maxLines = Int.MAX_VALUE
                )
                ContactDetails(
                    state = model,
                    disabled = disabled,
                    onSend = onSend,
                    onAddAttachment = { onConfirm(pickerOpen, launchPicker) }
                )
                // The error text is drawn only when the model carries a non-null errorMessage.
                model.errorMessage?.let { error ->
                    Text(
                        text = error,
                        modifier = Modifier.padding(vertical = 8.dp),
                        color = MaterialTheme.colorScheme.error
                    )
                }
                Box(modifier = Modifier.fillMaxWidth()) {
                    // The current local values are read only at click time, inside submitForm.
                    PrimaryButton(
                        text = model.sendButton.text,
                        enabled = !disabled,
                        modifier = Modifier.align(Alignment.CenterEnd),
                        onClick = { submitForm(onSend, model, message, email, mobile) }
                    )
                }
            }
        }
    }
}

/**
 * Draws the attachment hint, one row per attachment with a remove button, and the add button;
 * every button follows the shared disabled flag.
 */
@Composable
private fun ContactDetails(
    state: ContactSupportUiModel,
    disabled: Boolean,
    onSend: (ContactSupportAction) -> Unit,
    onAddAttachment: () -> Unit
) {
    Text(
        text = state.attachmentHint,
        style = MaterialTheme.typography.bodySmall
    )
    if (state.attachments.isNotEmpty()) {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            shape = MaterialTheme.shapes.small,
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
        ) {
            Column {
                // The index is used only to decide where dividers go between rows.
                state.attachments.forEachIndexed { index, attachment ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(text = attachment.name)
                            Text(
                                text = attachment.size,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                        FilledTonalButton(
                            onClick = { onItemClick(onSend, attachment) },
                            enabled = !disabled
                        ) {
                            Text(text = state.removeAttachmentText)
                        }
                    }
                    // Dividers go only between rows; for three attachments they are drawn after
                    // index 0 and index 1, never after the last row.
                    if (index < state.attachments.lastIndex) {
                        HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp))
                    }
                }
            }
        }
    }
    // With no attachment box, this spacer keeps a gap between the hint and the add button.
    if (state.attachments.isEmpty()) {
        Spacer(modifier = Modifier.height(16.dp))
    }
    ElevatedButton(onClick = onAddAttachment, enabled = !disabled) {
        Text(text = state.addAttachmentText)
    }
}

/**
 * Returns a plain MutableState that the caller wraps in rememberSaveable; the function itself does
 * not remember anything.
 */
private fun rememberBooleanState(): MutableState<Boolean> {
    return mutableStateOf(false)
}

private fun rememberEmailState(
    state: ContactSupportUiModel
): MutableState<String> {
    return mutableStateOf(state.email.text)
}

private fun rememberMobileState(
    state: ContactSupportUiModel
): MutableState<String> {
    return mutableStateOf(state.mobileNumber.text)
}

private fun rememberMessageState(
    state: ContactSupportUiModel
): MutableState<String> {
    return mutableStateOf(state.message.text)
}

/**
 * Clears the lock whatever came back, and an empty selection sends no action, so picking nothing
 * leaves the attachment list unchanged.
 */
private fun handleItemsSelected(
    pickerOpen: MutableState<Boolean>,
    onSend: (ContactSupportAction) -> Unit,
    list: List<OpenableAttachment>
) {
    pickerOpen.value = false
    if (list.isNotEmpty()) {
        onSend(AddAttachments(list))
    }
}

private fun onItemClick(
    onSend: (ContactSupportAction) -> Unit,
    attachment: Attachment
) {
    // Removal is by attachment id, so the view model decides which entry to drop.
    onSend(RemoveAttachment(attachment.id))
}

private fun onConfirm(
    pickerOpen: MutableState<Boolean>,
    onPicked: () -> Unit
) {
    // The lock is raised before the picker launches, so the form cannot change between the tap and
    // the picker's callback.
    pickerOpen.value = true
    onPicked()
}

/**
 * Dismissal both unlocks the form and reports PickerFailed, so the view model learns that no
 * attachments arrived.
 */
private fun onDismiss(
    pickerOpen: MutableState<Boolean>,
    onPicked: (ContactSupportAction) -> Unit
) {
    pickerOpen.value = false
    onPicked(PickerFailed)
}

private fun onCancel(
    onCancel: (ContactSupportAction) -> Unit
) {
    // The top bar's navigation click is reported as Dismiss instead of navigating directly.
    onCancel(Dismiss)
}

private fun submitForm(
    onSend: (ContactSupportAction) -> Unit,
    state: ContactSupportUiModel,
    message: MutableState<String>,
    email: MutableState<String>,
    mobile: MutableState<String>
) {
    // Each Send field is a copy of the model's field description with its value replaced by the
    // typed text; the button is identified by sendButton.name.
    onSend(
        Send(
            state.message.copy(value = message.value),
            state.email.copy(value = email.value),
            state.mobileNumber.copy(value = mobile.value),
            state.sendButton.name
        )
    )
}

private fun dispatchAction(
    viewModel: ContactSupportViewModel,
    action: ContactSupportAction
) {
    // The single point where actions leave this screen for the view model.
    viewModel.send(action)
}
