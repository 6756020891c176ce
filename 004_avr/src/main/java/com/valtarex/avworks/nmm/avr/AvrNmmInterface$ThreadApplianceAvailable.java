package com.valtarex.avworks.nmm.avr;
