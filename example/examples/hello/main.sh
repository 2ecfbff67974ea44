#!/bin/sh
# Prints a greeting from the board.
PROJECT="hello"
echo "hello from $PROJECT"
