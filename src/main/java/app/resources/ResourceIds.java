/*
 * Holds public static int values and int arrays with no methods and no logic, so all behaviour
 * lives in the code that reads them. None of the fields is final, so each value is read from this
 * class at run time rather than copied into callers, and any class in the program can overwrite a
 * field or an array element. The JVM runs every assignment here once, in the class's static
 * initializer, on the first read of any field. Nothing in this class ties a given index field to a
 * given array, so any pairing between them is set by the reading code.
 */
package app.resources;

/**
 * Being final only stops subclassing. No constructor is written, so Java supplies a public
 * no-argument one and instances can still be created, but every member is static, so an instance
 * carries no state of its own.
 */
public final class ResourceIds {
    /**
     * Because this field is not final, it is not a constant variable. It cannot be used as a
     * switch case label or an annotation value, and a new value stored here is seen by other
     * classes without recompiling them. The same holds for every field in the class.
     */
    public static int indexA = 6;
    /**
     * Fields ending in 0 climb by one from indexa0 = 6 up to indexI0 = 41, with a single gap:
     * indexF0 = 37 is followed by indexG0 = 39, so none of them holds 38. indexM0, indexN0,
     * indexP0, indexQ0, indexR0, indexX0 and indexY0 stand outside that run and hold only 0, 1 or
     * 2.
     */
    public static int indexA0 = 32;
    public static int indexA2 = 2;
    public static int indexA3 = 3;
    public static int indexA4 = 9;
    /**
     * Fields ending in 5 form one unbroken run from indexn5 = 1 through indexz5 = 13, then indexA5
     * = 14 through indexZ5 = 39. indexa5 to indexd5 hold 6 to 9 and so repeat indexs5 to indexv5,
     * while indexf5, indexk5 and indexm5 are all 0.
     */
    public static int indexA5 = 14;
    /**
     * Fields ending in 6 climb by one from indexa6 = 40 to this field's 68 and on to indexG6 = 74.
     * The one break is after indexw6 = 62, where indexx6 jumps to 65, so no such field holds 63 or
     * 64. indexI6, indexJ6 and indexK6 start again at 0, 1 and 2.
     */
    public static int indexA6 = 68;
    public static int indexB = 7;
    public static int indexB0 = 33;
    /**
     * Values are not unique across fields: indexB1, indexC3, indexC4, indexF3, indexH1 and many
     * more are all 0. An int read from one of them therefore cannot be traced back to a single
     * field, and a map keyed by these values would merge their entries.
     */
    public static int indexB1 = 0;
    public static int indexB2 = 4;
    public static int indexB5 = 15;
    public static int indexB6 = 69;
    public static int indexC = 8;
    public static int indexC0 = 34;
    public static int indexC1 = 1;
    public static int indexC2 = 7;
    public static int indexC3 = 0;
    public static int indexC4 = 0;
    public static int indexC5 = 16;
    public static int indexC6 = 70;
    public static int indexD = 9;
    public static int indexD0 = 35;
    public static int indexD1 = 2;
    public static int indexD3 = 1;
    public static int indexD4 = 1;
    public static int indexD5 = 17;
    public static int indexD6 = 71;
    public static int indexE = 10;
    public static int indexE0 = 36;
    public static int indexE1 = 3;
    public static int indexE2 = 1;
    public static int indexE4 = 2;
    public static int indexE5 = 18;
    public static int indexE6 = 72;
    public static int indexF = 11;
    public static int indexF0 = 37;
    public static int indexF2 = 2;
    public static int indexF3 = 0;
    public static int indexF4 = 3;
    public static int indexF5 = 19;
    public static int indexF6 = 73;
    public static int indexG = 12;
    public static int indexG0 = 39;
    public static int indexG2 = 3;
    public static int indexG3 = 1;
    public static int indexG4 = 4;
    public static int indexG5 = 20;
    /**
     * At 74 this is the largest index value in the class. Used as a position, it fits only an
     * array of at least 75 entries, and styleablel5, with exactly 75, is the only array here that
     * long. In every other array a position of 74 would throw ArrayIndexOutOfBoundsException.
     */
    public static int indexG6 = 74;
    public static int indexH = 13;
    public static int indexH0 = 40;
    public static int indexH1 = 0;
    public static int indexH2 = 4;
    public static int indexH4 = 5;
    public static int indexH5 = 21;
    public static int indexI = 14;
    public static int indexI0 = 41;
    public static int indexI1 = 1;
    public static int indexI2 = 5;
    public static int indexI3 = 0;
    public static int indexI4 = 6;
    public static int indexI5 = 22;
    public static int indexI6 = 0;
    public static int indexJ = 15;
    public static int indexJ1 = 2;
    public static int indexJ2 = 7;
    public static int indexJ3 = 1;
    public static int indexJ4 = 9;
    public static int indexJ5 = 23;
    public static int indexJ6 = 1;
    public static int indexK = 16;
    public static int indexK1 = 3;
    public static int indexK2 = 8;
    public static int indexK4 = 10;
    public static int indexK5 = 24;
    public static int indexK6 = 2;
    public static int indexL = 17;
    public static int indexL1 = 4;
    public static int indexL2 = 9;
    public static int indexL5 = 25;
    public static int indexM = 18;
    public static int indexM0 = 0;
    public static int indexM1 = 5;
    public static int indexM2 = 10;
    public static int indexM3 = 0;
    public static int indexM4 = 2;
    public static int indexM5 = 26;
    public static int indexN = 19;
    public static int indexN0 = 1;
    public static int indexN1 = 6;
    public static int indexN3 = 1;
    public static int indexN4 = 3;
    public static int indexN5 = 27;
    public static int indexO = 20;
    public static int indexO2 = 0;
    public static int indexO3 = 2;
    public static int indexO4 = 4;
    public static int indexO5 = 28;
    public static int indexP = 21;
    public static int indexP0 = 0;
    public static int indexP1 = 0;
    public static int indexP2 = 1;
    public static int indexP3 = 3;
    public static int indexP4 = 5;
    public static int indexP5 = 29;
    public static int indexQ = 22;
    public static int indexQ0 = 1;
    public static int indexQ1 = 1;
    public static int indexQ2 = 2;
    public static int indexQ3 = 4;
    public static int indexQ4 = 6;
    public static int indexQ5 = 30;
    /**
     * Fields with no digit suffix climb by one from indexA = 6 through indexQ = 22, then this one
     * jumps to 24, so none of them holds 23 and there is no indexS. The remaining suffix-free
     * fields restart in short runs from 0, such as indexb = 0 through indexj = 8 and indexu = 0
     * through indexz = 5.
     */
    public static int indexR = 24;
    public static int indexR0 = 2;
    public static int indexR1 = 2;
    public static int indexR2 = 3;
    public static int indexR5 = 31;
    public static int indexS1 = 3;
    public static int indexS2 = 4;
    public static int indexS3 = 0;
    public static int indexS5 = 32;
    /**
     * indexT and indexV share the value 0 with indexb, indexm and indexu. Code that compares a
     * stored int against these fields cannot tell which of them it came from.
     */
    public static int indexT = 0;
    public static int indexT1 = 4;
    public static int indexT2 = 5;
    public static int indexT3 = 1;
    public static int indexT5 = 33;
    public static int indexU1 = 5;
    public static int indexU2 = 6;
    public static int indexU3 = 2;
    public static int indexU4 = 0;
    public static int indexU5 = 34;
    public static int indexV = 0;
    public static int indexV1 = 6;
    public static int indexV2 = 7;
    public static int indexV4 = 1;
    public static int indexV5 = 35;
    public static int indexW = 1;
    public static int indexW1 = 7;
    public static int indexW2 = 8;
    public static int indexW4 = 2;
    public static int indexW5 = 36;
    public static int indexX = 3;
    public static int indexX0 = 0;
    public static int indexX1 = 8;
    public static int indexX2 = 9;
    public static int indexX3 = 0;
    public static int indexX4 = 3;
    public static int indexX5 = 37;
    public static int indexY = 4;
    public static int indexY0 = 1;
    public static int indexY1 = 9;
    public static int indexY3 = 1;
    public static int indexY4 = 4;
    public static int indexY5 = 38;
    public static int indexZ = 5;
    public static int indexZ1 = 10;
    public static int indexZ2 = 0;
    public static int indexZ3 = 2;
    public static int indexZ4 = 5;
    public static int indexZ5 = 39;
    public static int indexa0 = 6;
    public static int indexa1 = 0;
    public static int indexa2 = 11;
    public static int indexa3 = 1;
    public static int indexa4 = 3;
    public static int indexa5 = 6;
    public static int indexa6 = 40;
    public static int indexb = 0;
    public static int indexb0 = 7;
    public static int indexb1 = 1;
    public static int indexb2 = 12;
    public static int indexb3 = 2;
    public static int indexb4 = 4;
    public static int indexb5 = 7;
    public static int indexb6 = 41;
    public static int indexc = 1;
    public static int indexc0 = 8;
    public static int indexc1 = 2;
    public static int indexc2 = 13;
    public static int indexc3 = 3;
    public static int indexc5 = 8;
    public static int indexc6 = 42;
    public static int indexd = 2;
    public static int indexd0 = 9;
    public static int indexd1 = 3;
    public static int indexd2 = 14;
    public static int indexd3 = 4;
    public static int indexd5 = 9;
    public static int indexd6 = 43;
    public static int indexe = 3;
    public static int indexe0 = 10;
    public static int indexe1 = 4;
    public static int indexe2 = 15;
    public static int indexe3 = 5;
    public static int indexe6 = 44;
    public static int indexf = 4;
    public static int indexf0 = 11;
    public static int indexf1 = 5;
    public static int indexf2 = 16;
    public static int indexf3 = 6;
    public static int indexf5 = 0;
    public static int indexf6 = 45;
    public static int indexg = 5;
    public static int indexg0 = 12;
    public static int indexg1 = 6;
    public static int indexg2 = 17;
    public static int indexg3 = 7;
    public static int indexg6 = 46;
    public static int indexh = 6;
    public static int indexh0 = 13;
    public static int indexh1 = 7;
    public static int indexh2 = 18;
    public static int indexh3 = 8;
    public static int indexh6 = 47;
    public static int indexi = 7;
    public static int indexi0 = 14;
    public static int indexi1 = 8;
    public static int indexi2 = 19;
    /**
     * Among lowercase fields ending in 3, indexa3 = 1 through indexh3 = 8 climb by one, then this
     * field jumps to 11. The values 9 and 10 are held instead by indext3 and indexu3 in a separate
     * run that starts at indexq3 = 6.
     */
    public static int indexi3 = 11;
    public static int indexi6 = 48;
    public static int indexj = 8;
    public static int indexj0 = 15;
    public static int indexj1 = 9;
    /**
     * Lowercase fields ending in 2 climb from indexa2 = 11 to indexi2 = 19, then this field skips
     * to 21, so none of them holds 20. indexk2 = 22 and indexl2 = 23 continue from here.
     */
    public static int indexj2 = 21;
    public static int indexj3 = 12;
    public static int indexj4 = 0;
    public static int indexj6 = 49;
    public static int indexk0 = 16;
    public static int indexk1 = 10;
    public static int indexk2 = 22;
    public static int indexk5 = 0;
    public static int indexk6 = 50;
    public static int indexl0 = 17;
    public static int indexl1 = 11;
    public static int indexl2 = 23;
    public static int indexl3 = 0;
    public static int indexl6 = 51;
    public static int indexm = 0;
    public static int indexm0 = 18;
    public static int indexm1 = 12;
    public static int indexm3 = 1;
    public static int indexm5 = 0;
    public static int indexm6 = 52;
    public static int indexn = 1;
    public static int indexn0 = 19;
    /**
     * This field follows indexm1 = 12 but holds 15, so the lowercase run that climbs by one from
     * indexa1 = 0 skips 13 and 14 before indexo1 = 16.
     */
    public static int indexn1 = 15;
    public static int indexn2 = 0;
    public static int indexn3 = 2;
    public static int indexn4 = 0;
    public static int indexn5 = 1;
    public static int indexn6 = 53;
    public static int indexo = 2;
    public static int indexo0 = 20;
    public static int indexo1 = 16;
    public static int indexo2 = 1;
    public static int indexo3 = 3;
    public static int indexo5 = 2;
    public static int indexo6 = 54;
    public static int indexp0 = 21;
    public static int indexp2 = 2;
    public static int indexp3 = 4;
    public static int indexp5 = 3;
    public static int indexp6 = 55;
    public static int indexq0 = 22;
    public static int indexq1 = 0;
    public static int indexq2 = 3;
    public static int indexq3 = 6;
    public static int indexq5 = 4;
    public static int indexq6 = 56;
    public static int indexr0 = 23;
    public static int indexr2 = 4;
    public static int indexr3 = 7;
    public static int indexr4 = 0;
    public static int indexr5 = 5;
    public static int indexr6 = 57;
    public static int indexs0 = 24;
    public static int indexs2 = 5;
    public static int indexs3 = 8;
    public static int indexs4 = 1;
    public static int indexs5 = 6;
    public static int indexs6 = 58;
    public static int indext0 = 25;
    public static int indext2 = 6;
    public static int indext3 = 9;
    public static int indext4 = 2;
    public static int indext5 = 7;
    public static int indext6 = 59;
    public static int indexu = 0;
    public static int indexu0 = 26;
    public static int indexu1 = 0;
    public static int indexu2 = 7;
    public static int indexu3 = 10;
    public static int indexu4 = 3;
    public static int indexu5 = 8;
    public static int indexu6 = 60;
    public static int indexv = 1;
    public static int indexv0 = 27;
    public static int indexv1 = 1;
    public static int indexv4 = 4;
    public static int indexv5 = 9;
    public static int indexv6 = 61;
    public static int indexw = 2;
    public static int indexw0 = 28;
    public static int indexw1 = 2;
    public static int indexw2 = 0;
    public static int indexw4 = 5;
    public static int indexw5 = 10;
    public static int indexw6 = 62;
    public static int indexx = 3;
    public static int indexx0 = 29;
    public static int indexx2 = 1;
    public static int indexx3 = 0;
    public static int indexx4 = 6;
    public static int indexx5 = 11;
    public static int indexx6 = 65;
    public static int indexy = 4;
    public static int indexy0 = 30;
    public static int indexy3 = 1;
    public static int indexy4 = 7;
    public static int indexy5 = 12;
    public static int indexy6 = 66;
    public static int indexz = 5;
    public static int indexz0 = 31;
    public static int indexz2 = 0;
    public static int indexz3 = 2;
    public static int indexz4 = 8;
    public static int indexz5 = 13;
    public static int indexz6 = 67;
    /**
     * The static initializer builds each styleable array once, and every read of the field returns
     * that same object. Writing an element changes it for all readers, and reassigning the
     * non-final field swaps the array for any code that reads it afterwards. This array has 9
     * entries, so its valid positions are 0 to 8, and its values are in ascending order.
     */
    public static int[] styleableA = {16842964, 16843919, 16844096, 2130969040, 2130969071, 2130969392, 2130969393, 2130969394, 2130969814};
    public static int[] styleablek = {2130969805, 2130969806, 2130969810, 2130969811};
    public static int[] styleablel = {2130969388, 2130969389, 2130969390};
    /**
     * 28 entries, so its valid positions are 0 to 27. The values are in ascending order, from
     * 2130968641 up to 2130970057.
     */
    public static int[] styleablep = {2130968641, 2130968658, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130969230, 2130969231, 2130969314, 2130969510, 2130969514, 2130969596, 2130969598, 2130970056, 2130970057};
    public static int[] styleableq = {16843065, 2130969201, 2130969255, 2130969258, 2130969263, 2130969524, 2130969756, 2130969758, 2130970018, 2130970021, 2130970038, 2130970067, 2130970068, 2130970069, 2130970075, 2130970077, 2130970078, 2130970079};
    /**
     * 17 entries, so its valid positions are 0 to 16. Like the arrays around it, its values are in
     * ascending order.
     */
    public static int[] styleabler = {2130968620, 2130968667, 2130969040, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969205, 2130969520, 2130969589, 2130969616, 2130969618, 2130969619, 2130969692};
    public static int[] styleables = {16843072, 2130968908, 2130969277, 2130969732, 2130969743};
    public static int[] styleablet = {16843039, 16843040, 16843840, 2130968667, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968700, 2130968701, 2130968702, 2130968703, 2130969178, 2130969446, 2130969447, 2130969448, 2130969616, 2130969618, 2130969619, 2130969623, 2130969732, 2130969743, 2130969755};
    public static int[] styleableS = {2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968762, 2130968763, 2130968764, 2130968765, 2130968766};
    /**
     * 42 entries, so its valid positions are 0 to 41. The values are in ascending order, so the
     * seven values below 2130968776 come first.
     */
    public static int[] styleableU = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968776, 2130968777, 2130968781, 2130968782, 2130968785, 2130968786, 2130968787, 2130968789, 2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795, 2130968800, 2130968801, 2130968802, 2130968804, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130969059, 2130969202, 2130969234, 2130969239, 2130969696, 2130969732, 2130969743, 2130969761, 2130969936, 2130969951};
    public static int[] styleableJ0 = {2130968775, 2130968796, 2130968797, 2130968798, 2130969729, 2130969773, 2130969774};
    public static int[] styleableK0 = {2130969254, 2130969257, 2130969259, 2130969261, 2130969262};
    public static int[] styleableL0 = {2130968815, 2130968818};
    public static int[] styleableO0 = {2130968816, 2130969482, 2130969730};
    public static int[] styleableS0 = {2130968831, 2130968832, 2130968833, 2130968834, 2130968835, 2130968836, 2130968949, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969104, 2130969173, 2130969513, 2130969718, 2130969720, 2130969815, 2130969826, 2130969828, 2130969987, 2130969989, 2130969990, 2130969997, 2130969998, 2130970001, 2130970004};
    public static int[] styleableT0 = {2130969324, 2130969325};
    public static int[] styleableU0 = {2130968667, 2130969616, 2130969623};
    public static int[] styleableV0 = {2130968830, 2130969040, 2130969094, 2130969095, 2130969202, 2130969761, 2130969765};
    public static int[] styleableW0 = {2130968691, 2130968692};
    public static int[] styleableZ0 = {16842766, 2130968667, 2130968668, 2130968710, 2130969040, 2130969059, 2130969112, 2130969113, 2130969202, 2130969232, 2130969512, 2130969658, 2130969696, 2130969732, 2130969743, 2130969761, 2130970052};
    /**
     * Its single element equals the first element of styleableW0, but the two are separate array
     * objects. Writing to one leaves the other unchanged. With a length of 1, only position 0 is
     * valid.
     */
    public static int[] styleablep1 = {2130968691};
    public static int[] styleabler1 = {2130968667, 2130969444, 2130969446, 2130969447, 2130969448};
    public static int[] styleables1 = {2130969227, 2130969397};
    public static int[] styleablet1 = {16843017, 16843264, 2130969175};
    public static int[] styleablex1 = {2130969444, 2130969446, 2130969447, 2130969448, 2130969616, 2130969618, 2130969619, 2130969621, 2130969623};
    public static int[] styleabley1 = {2130969253, 2130969260, 2130970034, 2130970036, 2130970037};
    public static int[] styleablez1 = {2130968916, 2130968917, 2130968932, 2130969258, 2130969262, 2130969524, 2130969758};
    public static int[] styleableA1 = {2130968660, 2130968661, 2130968662, 2130968663, 2130968667};
    public static int[] styleableF1 = {2130969449, 2130969450, 2130969451, 2130969452, 2130969453, 2130969454};
    public static int[] styleableG1 = {16843296, 16843916, 2130969032, 2130969768, 2130969769, 2130969770, 2130969771};
    public static int[] styleableO1 = {16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968667, 2130968668, 2130968960, 2130969040, 2130969233, 2130969235, 2130969237, 2130969238, 2130969240, 2130969241, 2130969606, 2130969696, 2130969732, 2130969743, 2130969817, 2130969818, 2130970003};
    public static int[] styleablem2 = {16842766, 16843027, 2130968743, 2130969265, 2130969607, 2130969611, 2130969732, 2130969743};
    /**
     * Its contents match styleableh4 element for element, but the two fields refer to distinct
     * arrays. Arrays.equals on them returns true, while == returns false, and a change to one does
     * not show in the other.
     */
    public static int[] styleablev2 = {2130969386, 2130969387};
    public static int[] styleabley2 = {16842766, 16843027, 2130968774, 2130969265, 2130969729, 2130969732, 2130969743, 2130969774};
    public static int[] styleableD2 = {16843277, 2130968667, 2130968990, 2130968991, 2130968992, 2130968993, 2130969595, 2130969672, 2130970091, 2130970092, 2130970093};
    public static int[] styleableN2 = {16843191, 16843192, 16843193, 16843194, 2130969274, 2130969288, 2130969289, 2130969296, 2130969297, 2130969302};
    public static int[] styleableY2 = {16843237, 2130968751, 2130968776, 2130968778, 2130968779, 2130968780, 2130968781, 2130969696, 2130969732, 2130969743, 2130969807, 2130969817, 2130969818};
    public static int[] styleablek3 = {16843015, 2130968735, 2130968737, 2130968739, 2130968740, 2130968746, 2130968767, 2130968783, 2130969060, 2130969067, 2130970054};
    public static int[] styleablev3 = {2130969808, 2130969809};
    public static int[] styleablew3 = {2130969007, 2130969009, 2130969010, 2130969012, 2130969316};
    public static int[] styleableB3 = {2130968746, 2130970054};
    /**
     * This pair of values, 2130969732 followed by 2130969743, also appears as adjacent entries in
     * many other arrays, among them styleableZ0, styleableO1, styleableT4 and styleablel5. Its
     * position differs from array to array, so an offset that is valid in one array does not carry
     * over to another.
     */
    public static int[] styleableE3 = {2130969732, 2130969743};
    public static int[] styleableH3 = {2130968988, 2130969816};
    public static int[] styleableK3 = {2130969961, 2130969962, 2130969963, 2130969964, 2130970023, 2130970024, 2130970025};
    public static int[] styleableL3 = {16843958, 16844144, 16844159, 2130969171, 2130969396};
    public static int[] styleableR3 = {16842804, 16844159, 2130969396};
    public static int[] styleableV3 = {2130968667, 2130968817, 2130969305};
    public static int[] styleableW3 = {2130969423, 2130969425, 2130969589, 2130969827, 2130969988};
    public static int[] styleablec4 = {16843093, 16843097, 16843173, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969079, 2130969093, 2130969445, 2130969732};
    public static int[] styleabled4 = {2130968614, 2130968667, 2130969040, 2130969228, 2130969229, 2130969236, 2130969272, 2130969273, 2130969275, 2130969278, 2130969280, 2130969281, 2130969285, 2130969286, 2130969287, 2130969299, 2130969300, 2130969301, 2130969302, 2130969309, 2130969310, 2130969313, 2130969517, 2130969519};
    public static int[] styleablee4 = {2130968829, 2130968941, 2130969071, 2130969078, 2130969080, 2130969081, 2130969194, 2130969195, 2130969283, 2130969295, 2130969521, 2130969616, 2130969621, 2130969623, 2130969721, 2130969732, 2130969743, 2130969824};
    public static int[] styleablef4 = {16842931, 16842964, 16842973, 16843039, 2130968713, 2130969009, 2130969010, 2130969030, 2130969040, 2130969054, 2130969194, 2130969273, 2130969276, 2130969279, 2130969280, 2130969281, 2130969282, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969298, 2130969300, 2130969302, 2130969303, 2130969519, 2130969732, 2130969743, 2130969802, 2130969820, 2130969821, 2130969822, 2130969823, 2130970013};
    /**
     * A one-element array: only position 0 is valid, and any index field above 0 used with it
     * would throw ArrayIndexOutOfBoundsException. styleablei4, styleablel4, styleablem4,
     * styleablee5, styleableg5 and styleablej5 are also of length 1.
     */
    public static int[] styleableg4 = {2130969607};
    /**
     * These are the same two values as styleablev2, held in a separate array object, so writing an
     * element here does not change styleablev2.
     */
    public static int[] styleableh4 = {2130969386, 2130969387};
    public static int[] styleablei4 = {2130969482};
    public static int[] styleablek4 = {2130969525, 2130970055};
    public static int[] styleablel4 = {2130969266};
    public static int[] styleablem4 = {2130968699};
    public static int[] styleableo4 = {16842804, 16843039, 16843087, 16843088, 2130968619, 2130968667, 2130968995, 2130968997, 2130969040, 2130969174, 2130969203, 2130969392, 2130969393, 2130969589, 2130969817, 2130969818, 2130969933, 2130969986};
    public static int[] styleablep4 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968630, 2130968631, 2130968644, 2130968656, 2130968667, 2130968819, 2130968907, 2130968996, 2130969179, 2130969194, 2130969203, 2130969242, 2130969317, 2130969667, 2130969668, 2130969722, 2130969723, 2130969724, 2130969825, 2130969835, 2130970053, 2130970065};
    public static int[] styleableq4 = {2130968955, 2130968956, 2130968957, 2130968958, 2130968959, 2130968961, 2130968962, 2130968963, 2130968964, 2130968965};
    public static int[] styleableB4 = {2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968948, 2130969732, 2130969743, 2130969817, 2130969818};
    public static int[] styleableL4 = {16843039, 16843040, 16843840, 2130968667, 2130968693, 2130968954, 2130969732, 2130969743};
    public static int[] styleableR4 = {16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130968768, 2130968950, 2130969192, 2130969193, 2130969308, 2130969311, 2130969526, 2130969958, 2130969959, 2130969960, 2130969965, 2130969966, 2130969967, 2130969971, 2130969972, 2130969973, 2130969974, 2130969975, 2130969979, 2130969980, 2130969981, 2130969982, 2130970018, 2130970019, 2130970020, 2130970022, 2130970026, 2130970027, 2130970028, 2130970029, 2130970030, 2130970031, 2130970032, 2130970033, 2130970035, 2130970037};
    public static int[] styleableS4 = {2130969777, 2130969778, 2130969779};
    public static int[] styleableT4 = {16843039, 2130968612, 2130968633, 2130968664, 2130968667, 2130968668, 2130969040, 2130969508, 2130969732, 2130969743};
    public static int[] styleablee5 = {2130970080};
    /**
     * Its one value, 2130970054, is also the last element of styleablek3 and of styleableB3. The
     * three are still separate arrays.
     */
    public static int[] styleableg5 = {2130970054};
    public static int[] styleableh5 = {16842754, 16842994, 16843087};
    public static int[] styleablei5 = {2130969842, 2130969843, 2130969844, 2130969845, 2130969846, 2130969847, 2130969848, 2130969849, 2130969850, 2130969851, 2130969852, 2130969853, 2130969854, 2130969855, 2130969856, 2130969857, 2130969858, 2130969859, 2130969860, 2130969861, 2130969862, 2130969863, 2130969865, 2130969866, 2130969868, 2130969869, 2130969870};
    public static int[] styleablej5 = {2130969941};
    /**
     * With 75 entries this is the longest array in the class, so its valid positions are 0 to 74,
     * the full range of the index fields above. Its values are in ascending order, running from
     * 16842766 to 2130969834.
     */
    public static int[] styleablel5 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968971, 2130968975, 2130968976, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969068, 2130969069, 2130969077, 2130969197, 2130969198, 2130969199, 2130969200, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969628, 2130969629, 2130969630, 2130969631, 2130969632, 2130969643, 2130969644, 2130969645, 2130969653, 2130969654, 2130969655, 2130969732, 2130969743, 2130969795, 2130969796, 2130969797, 2130969798, 2130969799, 2130969800, 2130969801, 2130969832, 2130969833, 2130969834};
    public static int[] styleableH6 = {16842804, 2130969055, 2130969058};
    /**
     * 9 entries, so its valid positions are 0 to 8. It opens with 16842804, the same first value
     * as styleableH6, styleableU, styleableR3, styleableo4 and styleablep4.
     */
    public static int[] styleableL6 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968667, 2130969760};
}
