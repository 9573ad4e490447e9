/*
 * Builds a monthly spending summary from a list of payments by keeping only those dated at or
 * after the first instant of the current month, totalling them, and, for pro users, breaking that
 * total down by category and by country, city and district. StatsScreen computes every aggregate
 * up front with remember, then lays the results out as cards in a LazyColumn. The rows and the pie
 * all measure against the same month total. CATEGORY_COLORS is the shared lookup that keeps each
 * pie slice the same color as its row swatch.
 */
package com.elrelor.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.elrelor.app.R
import com.elrelor.app.data.Category
import com.elrelor.app.data.CategoryClassifier
import com.elrelor.app.data.Payment

import java.util.Calendar

import kotlin.math.min

@Composable
fun StatsScreen(payments: List<Payment>, isPro: Boolean, onUpgrade: () -> Unit) {
    // The remembered Calendar is mutated in place: it is set to midnight on day 1 in the default
    // time zone. For example, a mid-month instant becomes the 1st at 00:00:00.000 local time, and
    // that millisecond value is the lower bound for the month.
    val cal = remember { Calendar.getInstance() }
    val monthStart = remember(cal) {
        cal.set(Calendar.DAY_OF_MONTH, 1)
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        cal.timeInMillis
    }
    // Keeps every payment at or after the month start and is recomputed only when the payments
    // list or monthStart changes.
    val thisMonth = remember(payments, monthStart) { payments.filter { it.occurredAt >= monthStart } }
    // The total is not remembered, so it is re-summed on each recomposition.
    val total = thisMonth.sumOf { it.amount }
    val byCategory = remember(thisMonth) {
        // Each payment is grouped by the category its merchant classifies to, and amounts are
        // summed per group. Categories with no payments this month are absent from the map, so
        // neither the pie nor the rows show them.
        thisMonth.groupBy { CategoryClassifier.classify(it.merchant) }.mapValues { it.value.sumOf { p -> p.amount } }
    }

    val byCountry = remember(thisMonth) {
        // Payments with a null or blank country are dropped. The group key is the country name
        // when present, otherwise the raw country value. Region totals can therefore add up to
        // less than the month total.
        thisMonth.filter { !it.country.isNullOrBlank() }.groupBy { it.countryName ?: it.country!! }.mapValues { it.value.sumOf { p -> p.amount } }
    }
    // City and district use the same pattern: blank or missing locality or subLocality values are
    // excluded before grouping.
    val byCity = remember(thisMonth) {
        thisMonth.filter { !it.locality.isNullOrBlank() }.groupBy { it.locality!! }.mapValues { it.value.sumOf { p -> p.amount } }
    }
    val byDistrict = remember(thisMonth) {
        thisMonth.filter { !it.subLocality.isNullOrBlank() }.groupBy { it.subLocality!! }.mapValues { it.value.sumOf { p -> p.amount } }
    }

    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item {
            SectionTitle(
                "Summary",
                Modifier
                    .padding(horizontal = Gutter.dp)
                    .padding(top = 16.dp, bottom = 8.dp)
                    .fillMaxWidth()
            )
        }
        item {
            IosCardLocal {
                SectionTitle("This month")
                // "%,d" inserts locale grouping separators, so 1234567 shows as "1,234,567 won" in
                // an English locale.
                Text("${String.format("%,d", total)} won", style = Typography.headlineMedium.copy(fontWeight = FontWeight.Bold))
                Spacer(Modifier.height(4.dp))
                Text("${thisMonth.size} transactions", style = Typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }

        // Non-pro users see only the summary card followed by the upgrade gate.
        if (!isPro) {
            item {
                Column(Modifier.padding(horizontal = Gutter.dp, vertical = 16.dp)) { ProGate(onUpgrade) }
            }
        } else {
            // Rows are sorted by descending amount, the same order PieChart uses, so slices and
            // rows line up.
            item { IosCardLocal { SectionTitle("By category"); PieChart(byCategory, total); Spacer(Modifier.height(12.dp)); byCategory.entries.sortedByDescending { it.value }.forEach { CategoryRow(it.key, it.value, total) } } }
            // Each region card is added only when at least one payment carries that field.
            if (byCountry.isNotEmpty()) item { IosCardLocal { SectionTitle("By country"); byCountry.entries.sortedByDescending { it.value }.forEach { RegionRow(it.key, it.value, total) } } }
            if (byCity.isNotEmpty()) item { IosCardLocal { SectionTitle("By city"); byCity.entries.sortedByDescending { it.value }.forEach { RegionRow(it.key, it.value, total) } } }
            if (byDistrict.isNotEmpty()) item { IosCardLocal { SectionTitle("By area"); byDistrict.entries.sortedByDescending { it.value }.forEach { RegionRow(it.key, it.value, total) } } }
            item { Spacer(Modifier.height(16.dp)) }
        }
    }
}

@Composable
private fun RegionRow(name: String, amount: Long, total: Long) {
    // Integer division truncates, so an amount of 333 against a total of 1000 gives 33%. Row
    // percentages may not add up to 100, and a zero total shows 0%.
    val pct = if (total > 0) 100 * amount / total else 0
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(name, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        Text("$pct%", Modifier.padding(end = 12.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(String.format("%,d", amount), fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun PieChart(data: Map<Category, Long>, total: Long) {
    Canvas(modifier = Modifier.fillMaxWidth().height(160.dp)) {
        // Square pie centered in the canvas
        val side = min(size.width, size.height)
        // This offset centers the square inside the full-width, 160dp-high canvas.
        val topLeft = Offset((size.width - side) / 2f, (size.height - side) / 2f)
        val pieSize = Size(side, side)
        // -90 degrees is twelve o'clock, and slices are drawn clockwise from there.
        var start = -90f
        data.entries.sortedByDescending { it.value }.forEach { (cat, amt) ->
            val sweep = (amt.toFloat() / total) * 360f
            // Any category missing from CATEGORY_COLORS is drawn in gray, here and in the row
            // swatch.
            val color = CATEGORY_COLORS[cat] ?: Color.Gray
            drawArc(color, startAngle = start, sweepAngle = sweep, useCenter = true, topLeft = topLeft, size = pieSize)
            start += sweep
        }
    }
}

@Composable
private fun CategoryRow(category: Category, amount: Long, total: Long) {
    // Uses the same truncating percentage as RegionRow.
    val pct = if (total > 0) 100 * amount / total else 0
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier
                .size(12.dp)
                .clip(RoundedCornerShape(3.dp))
                .background(CATEGORY_COLORS[category] ?: Color.Gray)
        )
        Spacer(Modifier.width(10.dp))
        Text(stringResource(labelResId(category)), Modifier.weight(1f))
        Text("$pct%", Modifier.padding(end = 12.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(String.format("%,d", amount), fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun IosCardLocal(content: @Composable ColumnScope.() -> Unit) {
    // The gutter padding is applied before the clip, so it stays outside the rounded surface. The
    // final 16dp padding is the inner spacing of the card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Gutter.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content
    )
}

/**
 * Slice and swatch colors come from this map, keyed by category.
 */
private val CATEGORY_COLORS = mapOf(
    Category.CAFE to Color(0xFFA0522D),
    Category.RESTAURANT to Color(0xFFFF6B35),
    Category.CONVENIENCE to Color(0xFF34C759),
    Category.MART to Color(0xFF007AFF),
    Category.TRANSPORT to Color(0xFFFFCC00),
    Category.FUEL to Color(0xFFAF52DE),
    Category.SHOPPING to Color(0xFFFF2D55),
    Category.SUBSCRIPTION to Color(0xFF5AC8FA),
    Category.ENTERTAINMENT to Color(0xFFFF9500),
    Category.HEALTH to Color(0xFF30D158),
    Category.BILLS to Color(0xFF8E8E93),
    Category.OTHER to Color(0xFFC7C7CC)
)

/**
 * Maps each category to its localized label resource for CategoryRow.
 */
private fun labelResId(category: Category): Int = when (category) {
    Category.CAFE -> R.string.cat_cafe
    Category.RESTAURANT -> R.string.cat_restaurant
    Category.CONVENIENCE -> R.string.cat_convenience
    Category.MART -> R.string.cat_mart
    Category.TRANSPORT -> R.string.cat_transport
    Category.FUEL -> R.string.cat_fuel
    Category.SHOPPING -> R.string.cat_shopping
    Category.SUBSCRIPTION -> R.string.cat_subscription
    Category.HEALTH -> R.string.cat_health
    Category.ENTERTAINMENT -> R.string.cat_entertainment
    Category.BILLS -> R.string.cat_bills
    Category.OTHER -> R.string.cat_other
}
