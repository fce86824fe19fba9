package org.velrodor.widget.datepicker;

public final class R {
    public static final class array {
        public static final int month_name = 2130903043;
    }

    public static final class attr {
        public static final int backgroundColor = 2130968627;
        public static final int currentNumber = 2130968693;
        public static final int endNumber = 2130968715;
        public static final int flagText = 2130968733;
        public static final int flagTextColor = 2130968734;
        public static final int flagTextSize = 2130968735;
        public static final int rowNumber = 2130968920;
        public static final int startNumber = 2130968946;
        public static final int textColor = 2130968993;
        public static final int textSize = 2130968997;
        public static final int verticalSpacing = 2130969033;
    }

    public static final class id {
        public static final int day_picker = 2131296416;
        public static final int month_picker = 2131296578;
        public static final int year_picker = 2131296688;
    }

    public static final class layout {
        public static final int date_picker_layout = 2131427369;
    }

    public static final class styleable {
        public static final int NumberPicker_backgroundColor = 0;
        public static final int NumberPicker_currentNumber = 1;
        public static final int NumberPicker_endNumber = 2;
        public static final int NumberPicker_flagText = 3;
        public static final int NumberPicker_flagTextColor = 4;
        public static final int NumberPicker_flagTextSize = 5;
        public static final int NumberPicker_rowNumber = 6;
        public static final int NumberPicker_startNumber = 7;
        public static final int NumberPicker_textColor = 8;
        public static final int NumberPicker_textSize = 9;
        public static final int NumberPicker_verticalSpacing = 10;
        public static final int[] NumberPicker = new int[]{2130968627, 2130968693, 2130968715, 2130968733, 2130968734, 2130968735, 2130968920, 2130968946, 2130968993, 2130968997, 2130969033};
    }
}
