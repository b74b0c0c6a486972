/*
 * Receives protocol answers for one chart symbol and hands the result to its ChartPanel. The
 * series field is never assigned in this class, so other code must fill it before the answer
 * arrives. On a handled answer, the class removes the panel's progress bar and may append the live
 * quote as a final tick. It then builds two derived bands from the answer's summary and calls
 * panel.updateSeries.
 */
package isg.lib;

import app.chart.ChartBuilder;
import app.chart.ChartDataImpl;
import app.data.PTLDate;
import app.data.PTLListener;
import app.data.StockValues;
import app.data.Tick;
import app.data.model.HistoryAnswer;
import app.data.model.ProtocolMessage;
import app.data.model.Quote;
import app.data.model.ShareID;

class ChartLoader implements PTLListener {
    public String title = "";
    public ShareID info = null;

    public ChartDataImpl series = null;
    public ChartDataImpl weeklySeries = null;
    public ChartDataImpl monthlySeries = null;

    public boolean loaded = false;
    public StockValues quote = null;

    private ChartPanel panel;

    ChartLoader(String title, ShareID info, ChartPanel panel) {
        this.title = title;
        this.info = info;
        this.panel = panel;
    }

    public void PTLAnswerReceived(ProtocolMessage ptlMessage) {
        switch (ptlMessage.getMagicNumber()) {
            // Only this magic number is handled; other messages fall through untouched, and the
            // HistoryAnswer cast below depends on this check.
            case 54:
                panel.remove(panel.progressBar);

                panel.validate();

                if (series != null) {
                    // append last tick
                    if (quote != null && quote.values[3] > 0.0) {
                        // The quote is appended only when its balance date differs from the last
                        // node, so a same-day quote never adds a duplicate sample.
                        if (!PTLDate.isEqual(series.getLastNode(), quote.quote.balance, false)) {
                            Quote[] values = new Quote[1];
                            values[0] = quote.quote;
                            Tick[] ticks = new Tick[1];

                            short balanceType = 0;
                            ticks[0] = new Tick(balanceType, values[0].balance, values[0].nominalValue,
                                    values[0].header, values[0]);

                            series.appendSeries(ticks, values);
                        }
                    }


                    // With zero samples no bands are built and updateSeries receives false.
                    if (series.getSampleCount() > 0) {
                        HistoryAnswer historyAnswer = (HistoryAnswer) ptlMessage;

                        weeklySeries = ChartBuilder.createUpperBand(historyAnswer.summary, series);

                        monthlySeries = ChartBuilder.createLowerBand(historyAnswer.summary, series);

                        panel.updateSeries(this, true);
                    } else {
                        panel.updateSeries(this, false);
                    }
                    // load the next pending symbol, if any
                    if (!panel.pendingSymbols.isEmpty()) {
                        ShareID info1 = (ShareID) panel.pendingSymbols.pop();
                        panel.setSymbol(info1);
                    }

                } else {
                    panel.updateSeries(this, false);
                }

                // Both this path and handleException clear working, so success and failure leave
                // the panel in the same state.
                panel.working = false;
                break;
        }
    }


    public void handleException(Exception exception) {
        System.out.println("Exception in B: " + exception);
        panel.working = false;
    }


    /**
     * Chunk progress is forwarded to the panel unchanged.
     */
    public void loadedFromNetwork(int expectedDateSamples, int lastChunkSize) {
        panel.loadedFromNetwork(expectedDateSamples, lastChunkSize);
    }
}
