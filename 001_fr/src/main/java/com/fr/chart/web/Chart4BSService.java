package com.fr.chart.web;

public class Chart4BSService {
}
