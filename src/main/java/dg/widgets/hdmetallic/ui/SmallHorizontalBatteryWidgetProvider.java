package dg.widgets.hdmetallic.ui;

/**
 * Small horizontal battery widget; it starts and redraws as the large one does, and UIManager
 * draws its own smaller bar.
 */
public class SmallHorizontalBatteryWidgetProvider extends LargeHorizontalBatteryWidgetProvider
{
}
