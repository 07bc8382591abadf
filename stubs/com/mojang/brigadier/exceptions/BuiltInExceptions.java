// Stand-in for Mojang Brigadier's BuiltInExceptions: the error texts (Minecraft's English wording).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/**
 * Messages here are fixed English LiteralMessages in Minecraft's wording. Minecraft's own provider
 * builds translatable components instead, and Brigadier's own class uses different texts in
 * places, such as "Unknown command" and "Expected bool".
 */
public class BuiltInExceptions implements BuiltInExceptionProvider {
    private static Dynamic2CommandExceptionType bound(String what, String side) {
        return new Dynamic2CommandExceptionType((found, limit) -> new LiteralMessage(what + " must not be " + side + " than " + limit + ", found " + found));
    }
    private static SimpleCommandExceptionType simple(String text) { return new SimpleCommandExceptionType(new LiteralMessage(text)); }
    private static DynamicCommandExceptionType dynamic(String format) { return new DynamicCommandExceptionType(arg -> new LiteralMessage(format.formatted(arg))); }

    /**
     * Only double, integer and long bounds appear; Brigadier also has float bounds.
     */
    private static final Dynamic2CommandExceptionType DOUBLE_LOW = bound("Double", "less"), DOUBLE_HIGH = bound("Double", "more"),
            INT_LOW = bound("Integer", "less"), INT_HIGH = bound("Integer", "more"), LONG_LOW = bound("Long", "less"), LONG_HIGH = bound("Long", "more");
    private static final DynamicCommandExceptionType LITERAL_INCORRECT = dynamic("Expected literal %s"),
            INVALID_ESCAPE = dynamic("Invalid escape sequence '%s' in quoted string"),
            INVALID_BOOL = dynamic("Invalid boolean, expected 'true' or 'false' but found '%s'"),
            INVALID_INT = dynamic("Invalid integer '%s'"), INVALID_LONG = dynamic("Invalid long '%s'"),
            INVALID_DOUBLE = dynamic("Invalid double '%s'"), EXPECTED_SYMBOL = dynamic("Expected '%s'"),
            PARSE_EXCEPTION = dynamic("Could not parse command: %s");
    private static final SimpleCommandExceptionType END_OF_QUOTE = simple("Unclosed quoted string"), EXPECTED_INT = simple("Expected integer"),
            EXPECTED_LONG = simple("Expected long"), EXPECTED_DOUBLE = simple("Expected double"), EXPECTED_BOOL = simple("Expected boolean"),
            UNKNOWN_COMMAND = simple("Unknown or incomplete command, see below for error"),
            UNKNOWN_ARGUMENT = simple("Incorrect argument for command"),
            EXPECTED_SEPARATOR = simple("Expected whitespace to end one argument, but found trailing data");

    @Override public Dynamic2CommandExceptionType doubleTooLow() { return DOUBLE_LOW; }
    @Override public Dynamic2CommandExceptionType doubleTooHigh() { return DOUBLE_HIGH; }
    @Override public Dynamic2CommandExceptionType integerTooLow() { return INT_LOW; }
    @Override public Dynamic2CommandExceptionType integerTooHigh() { return INT_HIGH; }
    @Override public Dynamic2CommandExceptionType longTooLow() { return LONG_LOW; }
    @Override public Dynamic2CommandExceptionType longTooHigh() { return LONG_HIGH; }
    @Override public DynamicCommandExceptionType literalIncorrect() { return LITERAL_INCORRECT; }
    @Override public SimpleCommandExceptionType readerExpectedEndOfQuote() { return END_OF_QUOTE; }
    @Override public DynamicCommandExceptionType readerInvalidEscape() { return INVALID_ESCAPE; }
    @Override public DynamicCommandExceptionType readerInvalidBool() { return INVALID_BOOL; }
    @Override public DynamicCommandExceptionType readerInvalidInt() { return INVALID_INT; }
    @Override public SimpleCommandExceptionType readerExpectedInt() { return EXPECTED_INT; }
    @Override public DynamicCommandExceptionType readerInvalidLong() { return INVALID_LONG; }
    @Override public SimpleCommandExceptionType readerExpectedLong() { return EXPECTED_LONG; }
    @Override public DynamicCommandExceptionType readerInvalidDouble() { return INVALID_DOUBLE; }
    @Override public SimpleCommandExceptionType readerExpectedDouble() { return EXPECTED_DOUBLE; }
    @Override public SimpleCommandExceptionType readerExpectedBool() { return EXPECTED_BOOL; }
    @Override public DynamicCommandExceptionType readerExpectedSymbol() { return EXPECTED_SYMBOL; }
    @Override public SimpleCommandExceptionType dispatcherUnknownCommand() { return UNKNOWN_COMMAND; }
    @Override public SimpleCommandExceptionType dispatcherUnknownArgument() { return UNKNOWN_ARGUMENT; }
    @Override public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return EXPECTED_SEPARATOR; }
    @Override public DynamicCommandExceptionType dispatcherParseException() { return PARSE_EXCEPTION; }
}
