<?xml version="1.0" encoding="UTF-8"?>
<Form xmlVersion="20131022" releaseVersion="7.0.5">
  <TableDataMap>
    <TableData name="sales" class="com.fr.data.impl.EmbeddedTableData">
      <ColumnNames>
        <Column name="region" class="java.lang.String"/>
        <Column name="product" class="java.lang.String"/>
        <Column name="amount" class="java.lang.Integer"/>
      </ColumnNames>
      <RowData>
        <Row>
          <O>East</O>
          <O>Apples</O>
          <O t="I">120</O>
        </Row>
        <Row>
          <O>East</O>
          <O>Pears</O>
          <O t="I">80</O>
        </Row>
        <Row>
          <O>West</O>
          <O>Apples</O>
          <O t="I">50</O>
        </Row>
        <Row>
          <O>West</O>
          <O>Pears</O>
          <O t="I">30</O>
        </Row>
        <Row>
          <O>East</O>
          <O>Apples</O>
          <O t="I">10</O>
        </Row>
        <Row>
          <O>North</O>
          <O>Apples</O>
          <O t="I">40</O>
        </Row>
      </RowData>
    </TableData>
  </TableDataMap>
  <FormWidget x="10" y="10" width="400" height="300">
    <Widget class="com.fr.form.ui.ChartEditor">
      <WidgetName name="sales"/>
      <WidgetAttr/>
      <CC>
        <CCAttr selectedIndex="0"/>
        <ChartName name="sales"/>
        <Chart>
          <Plot class="com.fr.chart.chartattr.Bar2DPlot">
            <Bar2DPlot/>
          </Plot>
          <ChartDefinition>
            <TopDefinition class="com.fr.chart.chartdata.OneValueCDDefinition">
              <OneValueCDDefinition>
                <Category>
                  <O>region</O>
                </Category>
                <TableData>
                  <TableData class="com.fr.data.impl.NameTableData">
                    <Name>sales</Name>
                  </TableData>
                </TableData>
                <Columns seriesColumnName="product" valueColumnName="amount"/>
              </OneValueCDDefinition>
            </TopDefinition>
          </ChartDefinition>
        </Chart>
      </CC>
    </Widget>
  </FormWidget>
</Form>
