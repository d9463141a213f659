package com.callelia.cycliqsdk.bluetooth;

import com.callelia.cycliqsdk.utilities.Utilities;

/**
 * One camera command: the payload written to the input characteristic, and the characteristic
 * whose notification carries the reply (null for write-only commands). The payload arrays come
 * from the *InputValues classes and are shared, so they are kept by reference and not changed.
 */
public class CommandModel {
    private final String inputCharacteristics;
    private final byte[] inputValue;
    private final String outputCharacteristics;
    private String[] readDataTerminationMarks = null;

    public CommandModel(String inputCharacteristics, byte[] inputValue, String outputCharacteristics) {
        this.inputCharacteristics = inputCharacteristics;
        this.inputValue = inputValue;
        this.outputCharacteristics = outputCharacteristics;
    }

    public CommandModel(String inputCharacteristics, byte[] inputValue, String outputCharacteristics, String[] readDataTerminationMarks) {
        this(inputCharacteristics, inputValue, outputCharacteristics);
        this.readDataTerminationMarks = readDataTerminationMarks;
    }

    public String getInputCharacteristics() {
        return inputCharacteristics;
    }

    public byte[] getInputValue() {
        return inputValue;
    }

    public String getOutputCharacteristics() {
        return outputCharacteristics;
    }

    public String[] getReadDataTerminationMarks() {
        return readDataTerminationMarks;
    }

    @Override
    public String toString() {
        return "CommandModel{" + inputCharacteristics + " <- " + Utilities.bytesToHex(inputValue) + ", reply on " + outputCharacteristics + "}";
    }
}
