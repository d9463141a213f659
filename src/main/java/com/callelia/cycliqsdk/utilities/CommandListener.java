/*
 * Callback for each sent command: its result value, no response, or an error.
 */
package com.callelia.cycliqsdk.utilities;

public interface CommandListener {
    void onCommandResult(CommandType command, String value);
    void onCommandNoResponse(CommandType command);
    void onCommandError(CommandType command);
}
