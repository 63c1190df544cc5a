/*
 * Maps the rate symbols 'b', 'k' and 'm' to byte multipliers. Each constant adds itself to the
 * nested lookup table while the enum initializes, and getBySymbol forces that initialization
 * before it looks a symbol up.
 */
package ru.talvinor.tests.io;

import java.util.HashMap;

public enum CapacityUnit {

    BytesPerSecond('b',      1),
    KiloBytesPerSecond('k',  1_024),
    MegaBytesPerSecond('m',  1_048_576);

    int multiplier;
    char symbol;

    CapacityUnit(char symbol, int multiplier){
        this.multiplier = multiplier;
        this.symbol = symbol;
        Map.map.put(symbol, this);
    }

    public char getSymbol(){
        return this.symbol;
    }

    /**
     * Largest count that still fits in an int once multiplied; for kilobytes, 2,147,483,647 /
     * 1,024 floors to 2,097,151.
     */
    public int getMaxValue(){
        return (int)Math.floor((double)Integer.MAX_VALUE / this.multiplier);
    }

    public static final class Map {
        private static java.util.Map<Character, CapacityUnit> map = new HashMap<>();

        public static CapacityUnit getBySymbol(char aSymbol){
            // Initializes the enum, whose constructors fill the map, if nothing has used it yet.
            CapacityUnit.values();
            return map.get(aSymbol);
        }
    }
}
