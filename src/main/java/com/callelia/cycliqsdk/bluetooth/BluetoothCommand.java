/*
 * Models one Bluetooth command: the characteristic it is written to, the characteristic its reply
 * is read from, and the bytes it sends. The payload has an optional command byte, an optional
 * input byte and parameter bytes taken from a string with String.getBytes. The value -1 marks the
 * command or input byte as absent. The parameter bytes can be patched at their tail or rebuilt
 * from their starting value before getInputCommandWithParameter assembles the final array.
 */
package com.callelia.cycliqsdk.bluetooth;

public class BluetoothCommand {
    private String inputCharacteristics;
    private int inputValue;
    private byte[] inputParameterValue;
    /**
     * Stays -1, meaning no command byte, when a constructor without a commandValue argument is
     * used.
     */
    private int commandValue = -1;
    /**
     * Starting parameter bytes, which updateParameterValueWithString always rebuilds from.
     */
    private byte[] defaultInputParameterValues;
    private String outputCharacteristics;
    /**
     * Null unless a constructor taking termination marks is used.
     */
    private String[] readDataTerminationMarks = null;


    public BluetoothCommand(String inputCharacteristics, int commandValue, int inputValue, String inputParameterValue, String outputCharacteristics) {

        this.inputCharacteristics = inputCharacteristics;
        this.commandValue = commandValue;
        this.inputValue = inputValue;
        this.inputParameterValue = inputParameterValue != null ? inputParameterValue.getBytes() : null;
        // Each getBytes call returns a new array, so in-place edits to the working parameter never
        // alter this default copy.
        this.defaultInputParameterValues = inputParameterValue != null ? inputParameterValue.getBytes() : null;
        this.outputCharacteristics = outputCharacteristics;
    }

    public BluetoothCommand(String inputCharacteristics, int commandValue, int inputValue, String inputParameterValue, String outputCharacteristics, String[] readDataTerminationMarks) {

        this.inputCharacteristics = inputCharacteristics;
        this.commandValue = commandValue;
        this.inputValue = inputValue;
        this.inputParameterValue = inputParameterValue != null ? inputParameterValue.getBytes() : null;
        this.defaultInputParameterValues = inputParameterValue != null ? inputParameterValue.getBytes() : null;
        this.outputCharacteristics = outputCharacteristics;
        this.readDataTerminationMarks = readDataTerminationMarks;
    }





    public BluetoothCommand(String inputCharacteristics, int inputValue, String inputParameterValue, String outputCharacteristics) {

        this.inputCharacteristics = inputCharacteristics;
        this.inputValue = inputValue;
        this.inputParameterValue = inputParameterValue != null ? inputParameterValue.getBytes() : null;
        this.defaultInputParameterValues = inputParameterValue != null ? inputParameterValue.getBytes() : null;
        this.outputCharacteristics = outputCharacteristics;
    }



    public BluetoothCommand(String inputCharacteristics, int inputValue, String inputParameterValue, String outputCharacteristics, String[] readDataTerminationMarks) {

        this.inputCharacteristics = inputCharacteristics;
        this.inputValue = inputValue;
        this.inputParameterValue = inputParameterValue != null ? inputParameterValue.getBytes() : null;
        this.defaultInputParameterValues = inputParameterValue != null ? inputParameterValue.getBytes() : null;
        this.outputCharacteristics = outputCharacteristics;
        this.readDataTerminationMarks = readDataTerminationMarks;
    }


    /**
     * Overwrites the last bytes of the current parameter with the given bytes, right-aligned. For
     * example, current "AB00" with {'1','2'} becomes "AB12". The current parameter must be
     * non-null and at least as long as the input, or an exception is thrown.
     */
    void updateParameterValue(byte[] inputParameterValue) {

        int paramSize = this.inputParameterValue.length;

        for(int i=0; i<inputParameterValue.length; i++) {
            this.inputParameterValue[paramSize-inputParameterValue.length+i] = inputParameterValue[i];
        }
    }

    /**
     * Starts from the default rather than the current value, so calls replace the suffix instead
     * of piling up: default "X" with "5" gives "X5", then "7" gives "X7".
     */
    void updateParameterValueWithString(String inputParameterValue) {

        this.inputParameterValue = (new String(this.defaultInputParameterValues) + inputParameterValue).getBytes();
    }


    public String getInputCharacteristics() {


        return inputCharacteristics;
    }


    public String getOutputCharacteristics() {

        return outputCharacteristics;
    }

    /**
     * Lays out present parts in order: command byte, input byte, parameter bytes. For example,
     * command 0x10, input 0x02 and parameter "AB" give {0x10, 0x02, 'A', 'B'}.
     */
    public byte[] getInputCommandWithParameter() {

        if(commandValue == -1) {
            if(inputParameterValue == null) {
                // The cast keeps only the low 8 bits of inputValue.
                byte[] returnBytArr = {(byte)inputValue};
                return returnBytArr;

            } else {

                if(inputValue != -1) {

                    byte[] inputWithParameter =  new byte[1 + inputParameterValue.length];

                    inputWithParameter[0] = (byte)inputValue;
                    System.arraycopy(inputParameterValue, 0, inputWithParameter, 1, inputParameterValue.length);

                    return inputWithParameter;
                } else {
                    // Returns the working array itself, so a caller's changes reach this command.
                    return inputParameterValue;
                }
            }
        } else {
            if(inputParameterValue == null) {
                // The input byte is sent even without parameters.
                byte[] returnBytArr = {(byte)commandValue, (byte)inputValue};
                return returnBytArr;

            } else {

                if(inputValue != -1) {
                    byte[] inputWithParameter =  new byte[2 + inputParameterValue.length];

                    inputWithParameter[0] = (byte) commandValue;
                    inputWithParameter[1] = (byte) inputValue;

                    System.arraycopy(inputParameterValue, 0, inputWithParameter, 2, inputParameterValue.length);

                    return inputWithParameter;
                } else {
                    //only single byte for command, it requires increasing byte array length by 1 byte
                    byte[] inputWithParameter = new byte[1 + inputParameterValue.length];

                    inputWithParameter[0] = (byte) commandValue;

                    System.arraycopy(inputParameterValue, 0, inputWithParameter, 1, inputParameterValue.length);

                    return inputWithParameter;
                }
            }
        }
    }


    /**
     * May be null.
     */
    public String[] getReadDataTerminationMarks() {

        return readDataTerminationMarks;
    }
}
